/* Stand-in for the outside BTS framework: what the site reports of a scenario: the callback of
 * one of the scenario's listeners (by index; -1 is the scenario itself) and its arguments.
 * FileData arguments reach the callback as the path of a local copy. */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BTSMessage;

public class ScenarioEvent extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	private final int myListener;
	private final String myCallback;
	private final Object[] myArguments;

	public ScenarioEvent(int sequenceNumber, int listener, String callback, Object... arguments) {
		super(sequenceNumber);
		myListener = listener;
		myCallback = callback;
		myArguments = arguments;
	}

	public int getListener() {
		return myListener;
	}

	public String getCallback() {
		return myCallback;
	}

	public Object[] getArguments() {
		return myArguments;
	}
}
