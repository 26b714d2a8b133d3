/* Stand-in for the outside BTS framework: a message that carries an XML document as text. */
package com.nokia.em.bts.rp.master.message;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLMessage extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	private final String myXML;

	public XMLMessage(int sequenceNumber, String xml) {
		super(sequenceNumber);
		myXML = xml;
	}

	public String getXML() {
		return myXML;
	}

	/** The document's root element, or null when the text is not XML. */
	protected Node parse() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(myXML)))
					.getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}
}
