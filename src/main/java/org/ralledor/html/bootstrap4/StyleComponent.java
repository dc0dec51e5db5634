/*
 * Base class of the Bootstrap components. The constructor gives the tag its base class, and each
 * setter builds one utility class name from a prefix and its argument and adds it through utility,
 * returning the element as its own subtype so calls chain. Arguments are not checked: m(2) gives
 * m-2, and any other int is written the same way. Only deviceClass reads the stored base class.
 */
package org.ralledor.html.bootstrap4;

import org.ralledor.html.bootstrap4.classes.DeviceClass;
import org.ralledor.html.bootstrap4.classes.Display;
import org.ralledor.html.bootstrap4.classes.Font;
import org.ralledor.html.bootstrap4.classes.Justify;
import org.ralledor.html.bootstrap4.classes.StyleColor;
import org.ralledor.html.bootstrap4.classes.TextAlign;
import org.ralledor.html.elements.GlobalEventTagElement;

/**
 * A Bootstrap component: a tag with a base class (none when null) and setters that add Bootstrap's utility
 * classes, such as m(2) for m-2. Unchecked casts are sound only when ELEMENT is the receiver's own type or one
 * of its supertypes.
 */
@SuppressWarnings("unchecked")
public class StyleComponent<ELEMENT extends StyleComponent<ELEMENT>> extends GlobalEventTagElement<ELEMENT> {

	/**
	 * Kept so that deviceClass can build the sized variant of the base class; null means the
	 * element has no base class.
	 */
	private final String baseCssClass;

	public StyleComponent(String tag, String baseCssClass) {
		super(tag);
		this.baseCssClass = baseCssClass;
		if (baseCssClass != null) {
			addClass(baseCssClass);
		}
	}

	/**
	 * This is the one place where addClass's result is cast to ELEMENT, so the setters below
	 * return the subtype without casts of their own.
	 */
	private ELEMENT utility(String cssClass) {
		return (ELEMENT) addClass(cssClass);
	}

	public ELEMENT m(int size) {
		return utility("m-" + size);
	}

	public ELEMENT mt(int size) {
		return utility("mt-" + size);
	}

	public ELEMENT mb(int size) {
		return utility("mb-" + size);
	}

	public ELEMENT ml(int size) {
		return utility("ml-" + size);
	}

	public ELEMENT mr(int size) {
		return utility("mr-" + size);
	}

	public ELEMENT mx(int size) {
		return utility("mx-" + size);
	}

	public ELEMENT my(int size) {
		return utility("my-" + size);
	}

	public ELEMENT mx_auto() {
		return utility("mx-auto");
	}

	public ELEMENT ml_auto() {
		return utility("ml-auto");
	}

	public ELEMENT mr_auto() {
		return utility("mr-auto");
	}

	public ELEMENT p(int size) {
		return utility("p-" + size);
	}

	public ELEMENT pt(int size) {
		return utility("pt-" + size);
	}

	public ELEMENT pb(int size) {
		return utility("pb-" + size);
	}

	public ELEMENT pl(int size) {
		return utility("pl-" + size);
	}

	public ELEMENT pr(int size) {
		return utility("pr-" + size);
	}

	public ELEMENT px(int size) {
		return utility("px-" + size);
	}

	public ELEMENT py(int size) {
		return utility("py-" + size);
	}

	/**
	 * Width in percent of the parent: 25, 50, 75 or 100.
	 */
	public ELEMENT w(int percent) {
		return utility("w-" + percent);
	}

	public ELEMENT h(int percent) {
		return utility("h-" + percent);
	}

	public ELEMENT d(Display display) {
		return utility("d-" + display);
	}

	/**
	 * Shorthand for d(Display.flex), which gives d-flex.
	 */
	public ELEMENT d_flex() {
		return d(Display.flex);
	}

	public ELEMENT justify_content(Justify justify) {
		return utility("justify-content-" + justify);
	}

	public ELEMENT bg(StyleColor color) {
		return utility("bg-" + color);
	}

	/**
	 * Both text overloads add a text- class, and the argument type alone picks between alignment
	 * and color. The dropdown subclasses override the color overload.
	 */
	public ELEMENT text(TextAlign align) {
		return utility("text-" + align);
	}

	public ELEMENT text(StyleColor color) {
		return utility("text-" + color);
	}

	public ELEMENT font(Font font) {
		return utility("font-" + font);
	}

	public ELEMENT rounded(int size) {
		return utility("rounded-" + size);
	}

	public ELEMENT col(DeviceClass deviceClass) {
		return utility("col-" + deviceClass);
	}

	/**
	 * The component's own class sized for a device, such as btn-sm; a component without a base class is left
	 * as it is.
	 */
	public ELEMENT deviceClass(DeviceClass deviceClass) {
		// Returning this unchanged keeps an element without a base class from getting a class that
		// begins with null-, which plain string concatenation would produce.
		if (baseCssClass == null) {
			return (ELEMENT) this;
		}
		return utility(baseCssClass + "-" + deviceClass);
	}
}
