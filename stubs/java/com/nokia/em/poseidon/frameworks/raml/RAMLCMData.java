/* Stand-in for the outside Poseidon RAML framework: CM data, a header and managed objects. */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RAMLCMData extends RAMLElement
{
	private RAMLHeader myHeader;
	private final List<RAMLManagedObject> myMOs = new ArrayList<RAMLManagedObject>();

	public RAMLCMData() {
	}

	RAMLCMData(Element e) {
		readAttributes(e);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("managedObject".equals(n.getNodeName())) {
				myMOs.add(new RAMLManagedObject((Element) n));
			}
		}
	}

	public void setHeader(RAMLHeader header) {
		myHeader = header;
	}

	public void addMO(RAMLManagedObject mo) {
		myMOs.add(mo);
	}

	public List<RAMLManagedObject> getMOsByClass(String moClass) {
		List<RAMLManagedObject> list = new ArrayList<RAMLManagedObject>();
		for (RAMLManagedObject mo : myMOs) {
			String c = mo.getMOClass();
			if (moClass.equals(c) || (c != null && c.endsWith(":" + moClass))) {
				list.add(mo);
			}
		}
		return list;
	}

	@Override
	protected void write(StringBuilder sb) {
		writeStart(sb, "cmData", false);
		if (myHeader != null) {
			myHeader.write(sb);
		}
		for (RAMLManagedObject mo : myMOs) {
			mo.write(sb);
		}
		sb.append("</cmData>");
	}
}
