package org.ralledor.net.printing;

/**
 * Ends the current page; what follows starts on a new one.
 */
public class NewPageCommand extends PrintCommand {

}
