/*
 * Renders a select element whose options are the constants of an enum type, each using the
 * constant's name as both label and value. Composing delegates to the wrapped select, and the
 * style and size setters forward to it and return this for chaining.
 */
package org.ralledor.html.ext;

import java.lang.reflect.Field;

import org.ralledor.html.attributes.Style;
import org.ralledor.html.elements.Composer;
import org.ralledor.html.elements.Element;
import org.ralledor.html.tags.option;
import org.ralledor.html.tags.select;

public class SelectEnums<E extends Enum<E>> extends Element {

	private final select select = new select();

	public SelectEnums(String name,Class<E> enumType){
		select.name(name);
		// getDeclaredFields also lists the synthetic values array and any fields the enum
		// declares, so isEnumConstant keeps only the constants; for the dir enum this yields the
		// options ltr, rtl and auto.
		for (Field field : enumType.getDeclaredFields()) {
			if (field.isEnumConstant()) {
				select.addInner(new option().addInner(field.getName()).value(field.getName()));
			}
		}
	}
	
	public SelectEnums<E> style(Style value){
		select.style(value);
		return this;
	}
	
	public SelectEnums<E> style(String value){
		select.style(value);
		return this;
	}
	
	public SelectEnums<E> size(int size){
		select.size(size);
		return this;
	}

	public SelectEnums(String name,Class<E> enumType,Enum<E> selected){
		select.name(name);
		for (Field field : enumType.getDeclaredFields()) {
			if (field.isEnumConstant()) {
				// Matches on selected.name(), so an enum that overrides toString still
				// selects its constant; a null selected throws NullPointerException.
				boolean isSelected = selected.name().equals(field.getName());
				select.addInner(new option().addInner(field.getName()).value(field.getName()).selected(isSelected));
			}
		}
	}

	@Override
	public void compose(Composer composer) throws Throwable {
		composer.compose(select);
	}

}
