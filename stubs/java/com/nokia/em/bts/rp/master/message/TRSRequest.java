/* Stand-in for the outside BTS framework: the TRS request, an XML document sent to the site. */
package com.nokia.em.bts.rp.master.message;

public class TRSRequest extends XMLMessage
{
	private static final long serialVersionUID = 1L;

	public TRSRequest(int sequenceNumber, String xml) {
		super(sequenceNumber, xml);
	}
}
