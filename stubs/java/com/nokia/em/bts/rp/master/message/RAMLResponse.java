/* Stand-in for the outside BTS framework: the site's answer to a RAMLRequest, an XML document. */
package com.nokia.em.bts.rp.master.message;

import org.w3c.dom.Node;

public class RAMLResponse extends XMLMessage
{
	private static final long serialVersionUID = 1L;

	public RAMLResponse(int sequenceNumber, String xml) {
		super(sequenceNumber, xml);
	}

	public Node getRAMLResponse() {
		return parse();
	}
}
