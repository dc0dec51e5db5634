package org.ralledor.html.enums;

/**
 * toString() returns the attribute text; use_credentials gives "use-credentials", which
 * LinkElement.crossorigin writes out.
 */
public enum crossorigin {
	anonymous("anonymous"),//	Sends a cross-origin request without a credential. In other words, it sends the Origin: HTTP header without a cookie, X.509 certificate, or performing HTTP Basic authentication. If the server does not give credentials to the origin site (by not setting the Access-Control-Allow-Origin: HTTP header), the image will be tainted and its usage restricted.
	use_credentials("use-credentials");//	Sends a cross-origin request with a credential. In other words, it sends the Origin: HTTP header with a cookie, a certificate, or performing HTTP Basic authentication. If the server does not give credentials to the origin site (through Access-Control-Allow-Credentials: HTTP header), the image will be tainted and its usage restricted.

	private String value;

	private crossorigin(String value){
		this.value = value;
	}

	public String toString(){
		return value;
	}
}
