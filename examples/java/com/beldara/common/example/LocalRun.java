package com.beldara.common.example;

import java.net.URI;

import org.ralledor.configuration.Configuration;

import stubs.cas.CasStandIn;
import stubs.licensing.LicenseServerStandIn;
import stubs.notification.NotificationServiceStandIn;

/**
 * The example's local run: its stand-ins of stubs/ on the ports of the end points its configuration
 * (args[0]) names, then the example. Further arguments name=value set variables of the CAS stand-in.
 */
public final class LocalRun {

	public static void main(String[] args) throws Throwable {
		Configuration configuration = Configuration.read(args[0]);
		CasStandIn cas = new CasStandIn(port(configuration, "Application.CAS.serviceEndPointConfiguration"));
		for (int i = 1; i < args.length; i++) {
			// The limit of 2 keeps any further = in the value; an argument without = throws
			// ArrayIndexOutOfBoundsException.
			String[] nameValue = args[i].split("=", 2);
			cas.define(nameValue[0], nameValue[1]);
		}
		new NotificationServiceStandIn(port(configuration, "Application.Notifications.serviceEndPointConfiguration"));
		new LicenseServerStandIn(port(configuration, "Application.Licensing.serviceEndPointConfiguration"));
		SharedComponentsExample.main(args);
	}

	private static int port(Configuration configuration, String key) {
		// getPort returns -1 when the URL has no explicit port.
		return URI.create(configuration.getValue(key)).getPort();
	}
}
