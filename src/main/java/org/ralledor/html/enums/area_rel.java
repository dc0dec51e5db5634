package org.ralledor.html.enums;

/**
 * Keywords for the rel attribute of area; compared with a_rel it lacks external and noopener and
 * adds prefetch.
 */
public enum area_rel {
	alternate,//	Link to an alternative version of the document (print page, translated or mirror)
	author,//	Link to the author of the document
	bookmark,//	Permanent URL used for bookmarking
	help,//	Link to a help document
	license,//	Link to copyright information for the document
	next,//	Indicates that the current document is a part of a series, and refers to the next document in the series
	nofollow,//	Links to an unendorsed document, like a paid link. ("nofollow" is used by Google, to specify that the Google search spider should not follow that link)
	noreferrer,//	Requires that the browser should not send an HTTP referrer if the user follows the hyperlink
	/**
	 * prefetch is the only entry with no note.
	 */
	prefetch,
	prev,//	Indicates that the current document is a part of a series, and refers to the previous document in the series
	search,//	Link to a resource that can be used to search through the current document and its related pages
	tag,//	A tag (keyword) for the current document

}
