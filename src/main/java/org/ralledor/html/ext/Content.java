/*
 * Plain container of inner elements that serves as a root to which children are added.
 */
package org.ralledor.html.ext;

import org.ralledor.html.elements.InnerElement;

public class Content extends InnerElement<Content> {

}
