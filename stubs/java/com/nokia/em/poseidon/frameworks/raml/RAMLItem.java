/* Stand-in for the outside Poseidon RAML framework: an item of a list, a group of parameters. */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RAMLItem extends RAMLElement
{
	private final List<RAMLParameter> myParameters = new ArrayList<RAMLParameter>();

	public RAMLItem() {
	}

	RAMLItem(Element e) {
		readAttributes(e);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("p".equals(n.getNodeName())) {
				myParameters.add(new RAMLParameter((Element) n));
			}
		}
	}

	public void addParameter(RAMLParameter p) {
		myParameters.add(p);
	}

	/** The parameter of that name, or null. */
	public RAMLParameter getParameter(String name) {
		for (RAMLParameter p : myParameters) {
			if (name.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}

	@Override
	protected void write(StringBuilder sb) {
		writeStart(sb, "item", false);
		for (RAMLParameter p : myParameters) {
			p.write(sb);
		}
		sb.append("</item>");
	}
}
