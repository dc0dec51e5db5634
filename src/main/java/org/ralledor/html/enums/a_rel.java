package org.ralledor.html.enums;

/**
 * Keywords for the rel attribute of a; constant names are the keywords, and with no toString
 * override, name() and toString() agree.
 */
public enum a_rel {
	alternate,//	Link to an alternative version of the document (print page, translated or mirror)
	author,//	Link to the author of the document
	bookmark,//	Permanent URL used for bookmarking
	external,//	Indicates that the referenced document is not part of the same site
	help,//	Link to a help document
	license,//	Link to copyright information for the document
	next,//	Indicates that the current document is a part of a series, and refers to the next document in the series
	nofollow,//	Links to an unendorsed document, like a paid link. ("nofollow" is used by Google, to specify that the Google search spider should not follow that link)
	noreferrer,//	Requires that the browser should not send an HTTP referrer if the user follows the hyperlink
	/**
	 * noopener appears here but not in area_rel.
	 */
	noopener,//	Required for target="_blank". Requires that any browsing context created by following the hyperlink must have no opener
	prev,//	Indicates that the current document is a part of a series, and refers to the previous document in the series
	search,//	Link to a resource that can be used to search through the current document and its related pages
	tag,//	A tag (keyword) for the current document

}
