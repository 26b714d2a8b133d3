package com.nokia.em.bts.coreasset.application.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads a site's SW version file (currentBD.xml): the passive version is the text of its
 * passiveSwVersion element, empty when the site has none.
 */
public final class SwVersionFileParser
{
	private SwVersionFileParser() {
	}

	public static SwVersion parseSwVersionFile(File file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		// Only the first such element counts.
		Node passive = doc.getElementsByTagName("passiveSwVersion").item(0);
		// A missing element gives null; an element holding only white space gives the empty
		// string.
		return new SwVersion(passive == null ? null : passive.getTextContent().trim());
	}
}
