package org.ralledor.html.enums;

/**
 * Constant names are the form method keywords; FormElement passes the constant straight to attr.
 */
public enum method {
	/***form**/
	get, /*data from the page is appended to the URL, so the URL you are sending is
	limited in size to the maximum size allowed by a browser and is thus *not* suitable for transferring huge amounts of data to the server.
	To submit large amounts of data use the post method.*/
	post, /*data from the page is placed inside the HTTP request body
	(it is not visible in the URL bar of a web browser).*/

}
