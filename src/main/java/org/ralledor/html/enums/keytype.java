package org.ralledor.html.enums;

/**
 * With no toString override, each constant name is its attribute value.
 */
public enum keytype {
	rsa,//	Generates an RSA key
	dsa,//	Generates a DSA key (not supported in Safari)
	ec,//	Generates an elliptic-curve key 

}
