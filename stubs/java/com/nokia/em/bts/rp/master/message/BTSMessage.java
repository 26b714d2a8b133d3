/* Stand-in for the outside BTS framework: a message between the tool and the base station,
 * sent as a serialized object. Sequence number 0 marks a notification. */
package com.nokia.em.bts.rp.master.message;

import java.io.Serializable;

public class BTSMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int mySequenceNumber;

	public BTSMessage(int sequenceNumber) {
		mySequenceNumber = sequenceNumber;
	}

	public int getSequenceNumber() {
		return mySequenceNumber;
	}
}
