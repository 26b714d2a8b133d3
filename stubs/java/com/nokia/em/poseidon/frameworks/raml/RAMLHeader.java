/* Stand-in for the outside Poseidon RAML framework: the header of CM data, its log entries. */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

public class RAMLHeader extends RAMLElement
{
	private final List<RAMLLogEntry> myLogs = new ArrayList<RAMLLogEntry>();

	public void addLog(RAMLLogEntry log) {
		myLogs.add(log);
	}

	@Override
	protected void write(StringBuilder sb) {
		writeStart(sb, "header", false);
		for (RAMLLogEntry log : myLogs) {
			log.write(sb);
		}
		sb.append("</header>");
	}
}
