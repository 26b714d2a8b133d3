package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.poseidon.frameworks.raml.RAMLCMData;
import com.nokia.em.poseidon.frameworks.raml.RAMLFile;
import com.nokia.em.poseidon.frameworks.raml.RAMLHeader;
import com.nokia.em.poseidon.frameworks.raml.RAMLLogEntry;
import com.nokia.em.poseidon.frameworks.raml.RAMLManagedObject;

import java.util.Date;

import org.w3c.dom.Node;

public final class XMLUtils
{
	private XMLUtils() {
	}

	/**
	 * The value of the named attribute of the node, or null when it has none.
	 */
	public static String getAttributeValue(Node node, String name) {
		// DOM gives null attributes for nodes that are not elements, such as text nodes.
		if (node.getAttributes() == null) {
			return null;
		}
		Node attribute = node.getAttributes().getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	/**
	 * A RAML document holding the one managed object, logged as created by the given application.
	 */
	public static String createRamlMessage(RAMLManagedObject mo, String appInfo) {
		RAMLLogEntry log = new RAMLLogEntry();
		log.setAction("created");
		log.setAppInfo(appInfo);
		// Date.toString text in the default time zone, not an ISO timestamp.
		log.setDateTime(new Date().toString());
		RAMLHeader header = new RAMLHeader();
		header.addLog(log);
		RAMLCMData cmData = new RAMLCMData();
		// The one object goes into a single cmData block typed plan, inside a version 2.1 file.
		cmData.setAttribute("type", "plan");
		cmData.setHeader(header);
		cmData.addMO(mo);
		RAMLFile raml = new RAMLFile();
		raml.setAttribute("version", "2.1");
		raml.addCMData(cmData);
		return raml.toString();
	}
}
