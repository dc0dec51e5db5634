/*
 * Collects a class's instance fields through reflection, walking from the top superclass down, and
 * offers them as a name map or as a write-ordered array. Both public methods share instanceFields,
 * which also makes every field accessible, so callers can read private fields directly.
 */
package com.nova.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection helpers for messages: the instance fields of a class and of its superclasses, made accessible.
 */
public class Fields {

	public static Map<String, Field> getFieldsMap(Class<?> type) {
		// Keyed by name in walk order; a subclass field named like a superclass field replaces the
		// value but keeps the superclass's position.
		Map<String, Field> map = new LinkedHashMap<>();
		for (Field field : instanceFields(type)) {
			map.put(field.getName(), field);
		}
		return map;
	}

	/**
	 * Fields in the order they are written: by FieldOrder value where a field has one, otherwise superclass
	 * fields first, then in the order they are declared.
	 */
	public static Field[] getOrderedFields(Class<?> type) {
		List<Field> fields = instanceFields(type);
		// List.sort is stable, so unmarked fields, all sharing Integer.MAX_VALUE, keep their
		// superclass-first order after the marked ones.
		fields.sort(Comparator.comparingInt(field -> {
			FieldOrder order = field.getAnnotation(FieldOrder.class);
			return order == null ? Integer.MAX_VALUE : order.value();
		}));
		return fields.toArray(new Field[0]);
	}

	private static List<Field> instanceFields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		// Recursion ends at Object, whose superclass is null, so Object's own fields are also
		// scanned.
		if (type.getSuperclass() != null) {
			fields.addAll(instanceFields(type.getSuperclass()));
		}
		for (Field field : type.getDeclaredFields()) {
			// Static fields and compiler-generated fields, such as an inner class's reference to
			// its outer instance, are never part of a message.
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

}
