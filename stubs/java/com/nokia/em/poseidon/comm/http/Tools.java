/* Stand-in for the outside Poseidon framework: HTTP(S) helpers. */
package com.nokia.em.poseidon.comm.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public final class Tools
{
	private Tools() {
	}

	/** The protocols of the comma-separated list that this Java runtime supports. */
	public static String getSupportedProtocols(String wanted) {
		return filter(wanted, getDefaultParameters().getProtocols());
	}

	/** The cipher suites of the comma-separated list that this Java runtime supports. */
	public static String getSupportedCipherSuites(String wanted) {
		return filter(wanted, getDefaultParameters().getCipherSuites());
	}

	/** The port of an "address:port" text, or the default port when it has none. */
	public static int getTransferPort(String address, int defaultPort) {
		int colon = address.lastIndexOf(':');
		return colon > 0 && address.indexOf(':') == colon ? Integer.parseInt(address.substring(colon + 1)) : defaultPort;
	}

	/** The address of an "address:port" text. */
	public static String getTransferIPAddress(String address) {
		int colon = address.lastIndexOf(':');
		return colon > 0 && address.indexOf(':') == colon ? address.substring(0, colon) : address;
	}

	private static SSLParameters getDefaultParameters() {
		try {
			return SSLContext.getDefault().getSupportedSSLParameters();
		} catch (Exception e) {
			return new SSLParameters(new String[0], new String[0]);
		}
	}

	private static String filter(String wanted, String[] supported) {
		List<String> known = Arrays.asList(supported);
		List<String> result = new ArrayList<String>();
		for (String s : wanted.split(",")) {
			if (known.contains(s.trim())) {
				result.add(s.trim());
			}
		}
		return String.join(",", result);
	}
}
