/* Stand-in for the outside BTS framework: the RAML request, an XML document sent to the site. */
package com.nokia.em.bts.rp.master.message;

public class RAMLRequest extends XMLMessage
{
	private static final long serialVersionUID = 1L;

	public RAMLRequest(int sequenceNumber, String xml) {
		super(sequenceNumber, xml);
	}
}
