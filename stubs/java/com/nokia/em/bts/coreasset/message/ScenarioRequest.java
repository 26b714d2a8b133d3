/* Stand-in for the outside BTS framework: starts a scenario on the site (or aborts one, by the
 * name "abort"), by its name and arguments. */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BTSMessage;

public class ScenarioRequest extends BTSMessage
{
	private static final long serialVersionUID = 1L;

	private final String myName;
	private final Object[] myArguments;

	public ScenarioRequest(int sequenceNumber, String name, Object... arguments) {
		super(sequenceNumber);
		myName = name;
		myArguments = arguments;
	}

	public String getName() {
		return myName;
	}

	public Object[] getArguments() {
		return myArguments;
	}
}
