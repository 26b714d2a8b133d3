/* Stand-in for the outside Poseidon RAML framework: a named list of items or of plain values. */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RAMLList extends RAMLElement
{
	private final List<Object> myObjects = new ArrayList<Object>();

	public RAMLList() {
	}

	RAMLList(Element e) {
		readAttributes(e);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("item".equals(n.getNodeName())) {
				myObjects.add(new RAMLItem((Element) n));
			} else if ("p".equals(n.getNodeName())) {
				myObjects.add(new RAMLParameter((Element) n));
			}
		}
	}

	public void setName(String name) {
		setAttribute("name", name);
	}

	public String getName() {
		return getAttribute("name");
	}

	/** The list's entries: RAMLItem or RAMLParameter objects. */
	public List<Object> getListObjects() {
		return myObjects;
	}

	public void add(Object o) {
		myObjects.add(o);
	}

	public void remove(Object o) {
		myObjects.remove(o);
	}

	@Override
	protected void write(StringBuilder sb) {
		writeStart(sb, "list", false);
		for (Object o : myObjects) {
			((RAMLElement) o).write(sb);
		}
		sb.append("</list>");
	}
}
