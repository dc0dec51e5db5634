package com.beldara.messaging.atlas;

/**
 * Every field is public and unchecked, so any string may be null and baseOutsideListenPort is zero
 * until set.
 */
public class GamingSiteInfo {
	public String code;
	public String name;
	public String contact;
	public String address;
	public String city;
	public String state;
	public String zip;
	public String country;
	public String computerName;
	public String mac;
	public String proxyEndPoint;	// Root external end point of the
									// configuration proxy service. Port 80 or
	// 443 must be exposed. https://<client-proxy-gw>. The
	// gateway will forward calls from here to the
	// internal HttpPort.
	public int baseOutsideListenPort;	// Port on the client gateway machine
										// where the client can call an internal
	// service.
	public String gameType;
	public String jurisdiction;
}
