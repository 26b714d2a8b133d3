/* Stand-in for the outside Poseidon RAML framework: what every RAML element has, its
 * attributes, and writing it as XML. */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public abstract class RAMLElement
{
	protected final Map<String, String> myAttributes = new LinkedHashMap<String, String>();

	public void setAttribute(String name, String value) {
		if (value == null) {
			myAttributes.remove(name);
		} else {
			myAttributes.put(name, value);
		}
	}

	public String getAttribute(String name) {
		return myAttributes.get(name);
	}

	protected void readAttributes(Element e) {
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			setAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
		}
	}

	protected abstract void write(StringBuilder sb);

	protected void writeStart(StringBuilder sb, String tag, boolean empty) {
		sb.append('<').append(tag);
		for (Map.Entry<String, String> a : myAttributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		sb.append(empty ? "/>" : ">");
	}

	protected static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}
}
