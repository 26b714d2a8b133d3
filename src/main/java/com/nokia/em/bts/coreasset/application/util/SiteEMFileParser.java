/*
 * Fetches /SiteEM.xml from port 80 of the given host over HTTP, with connect and read timeouts. It
 * parses the reply as a DOM document and copies the first btsAddress, trsAddress, release and
 * three flag elements into a BTSInformation. getValue turns a missing or blank element into null,
 * so each flag's default depends on how it is compared.
 */
package com.nokia.em.bts.coreasset.application.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads SiteEM.xml from a site over HTTP: the BTS and TRS addresses, the release, and the
 * interface flags the tools follow.
 */
public class SiteEMFileParser
{
	/**
	 * Milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 10 * 1000;

	public BTSInformation getAddress(String siteAddress) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http", siteAddress, 80, "/SiteEM.xml").openConnection();
		http.setConnectTimeout(TIMEOUT);
		http.setReadTimeout(TIMEOUT);
		Document doc;
		// Closes the stream once parsing ends, even when the parse throws.
		try (InputStream in = http.getInputStream()) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		BTSInformation info = new BTSInformation(getValue(doc, "btsAddress"));
		info.setTRSAddress(getValue(doc, "trsAddress"));
		String release = getValue(doc, "release");
		// Without a release the product is left as BTSInformation starts it; an unknown label sets
		// null.
		if (release != null) {
			info.setProduct(ProductInfo.getProduct(release));
		}
		// Only an explicit false, in any case, turns this off, so a missing element means true.
		info.setFileTransferProtocolQueryNeeded(!"false".equalsIgnoreCase(getValue(doc, "fileTransferProtocolQueryNeeded")));
		// These two are the reverse: only the text true turns them on.
		info.setGzippedCommissioningFileNeeded("true".equalsIgnoreCase(getValue(doc, "gzippedCommissioningFile")));
		info.setNewTechlogIF("true".equalsIgnoreCase(getValue(doc, "newTechlogIF")));
		return info;
	}

	private String getValue(Document doc, String name) {
		Node node = doc.getElementsByTagName(name).item(0);
		// Only the first element of that name counts, and its text is trimmed.
		return node == null || node.getTextContent().trim().isEmpty() ? null : node.getTextContent().trim();
	}
}
