/* Stand-in for the outside Poseidon RAML framework: a managed object with its class, dist name,
 * operation and version, its parameters and lists. */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RAMLManagedObject extends RAMLElement
{
	private final List<RAMLElement> myContent = new ArrayList<RAMLElement>();

	public RAMLManagedObject(String distName, String moClass, String operation, String version) {
		setAttribute("class", moClass);
		setAttribute("distName", distName);
		setAttribute("operation", operation);
		setAttribute("version", version);
	}

	/** An object for the given CM data; it is not added to it. */
	public RAMLManagedObject(String moClass, String distName, String operation, String version, RAMLCMData cmData) {
		this(distName, moClass, operation, version);
	}

	RAMLManagedObject(Element e) {
		readAttributes(e);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("p".equals(n.getNodeName())) {
				myContent.add(new RAMLParameter((Element) n));
			} else if ("list".equals(n.getNodeName())) {
				myContent.add(new RAMLList((Element) n));
			}
		}
	}

	public String getMOClass() {
		return getAttribute("class");
	}

	public String getDistName() {
		return getAttribute("distName");
	}

	public String getVersion() {
		return getAttribute("version");
	}

	public void setVersion(String version) {
		setAttribute("version", version);
	}

	public void setParameter(RAMLParameter p) {
		myContent.add(p);
	}

	public void addList(RAMLList list) {
		myContent.add(list);
	}

	/** The list of that name, or null. */
	public RAMLList getList(String name) {
		for (RAMLElement e : myContent) {
			if (e instanceof RAMLList && name.equals(((RAMLList) e).getName())) {
				return (RAMLList) e;
			}
		}
		return null;
	}

	@Override
	protected void write(StringBuilder sb) {
		writeStart(sb, "managedObject", false);
		for (RAMLElement e : myContent) {
			e.write(sb);
		}
		sb.append("</managedObject>");
	}
}
