/*
 * Builds the wrapping div of a Bootstrap custom control.
 */
package org.ralledor.html.bootstrap4;

/**
 * The wrapper of a Bootstrap custom form control, <div class="custom-control">, holding a CustomCheckBox and
 * its CustomLabel. Controls such as ext.CustomSwitchControl use it as their element type.
 */
public class CustomControl extends StyleComponent<CustomControl> {

	public CustomControl() {
		super("div", "custom-control");
	}
}
