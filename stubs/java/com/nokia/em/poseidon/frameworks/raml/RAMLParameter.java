/* Stand-in for the outside Poseidon RAML framework: a parameter, <p name="...">value</p>; a
 * list entry has no name. */
package com.nokia.em.poseidon.frameworks.raml;

import org.w3c.dom.Element;

public class RAMLParameter extends RAMLElement
{
	private String myValue;

	public RAMLParameter(String name, String value) {
		if (name != null && !name.isEmpty()) {
			setAttribute("name", name);
		}
		myValue = value;
	}

	public RAMLParameter(String name, int value) {
		this(name, String.valueOf(value));
	}

	RAMLParameter(Element e) {
		readAttributes(e);
		myValue = e.getTextContent();
	}

	public String getName() {
		return getAttribute("name");
	}

	public String getValue() {
		return myValue;
	}

	@Override
	protected void write(StringBuilder sb) {
		writeStart(sb, "p", false);
		sb.append(escape(myValue == null ? "" : myValue)).append("</p>");
	}
}
