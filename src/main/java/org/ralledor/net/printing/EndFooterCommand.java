package org.ralledor.net.printing;

/**
 * Ends the footer started by BeginFooterCommand; what follows goes to the page body again.
 */
public class EndFooterCommand extends PrintCommand {

}
