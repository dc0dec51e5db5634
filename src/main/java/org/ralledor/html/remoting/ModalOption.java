/*
 * Two lowercase enum constants; name() yields show or hide exactly as written.
 */
package org.ralledor.html.remoting;

/**
 * What to do with a Bootstrap modal: the argument of its modal(...) call.
 */
public enum ModalOption {

	show, hide;

}
