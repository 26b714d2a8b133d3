package com.nokia.em.bts.coreasset.application.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads values out of a DOM tree by element paths: the first name is looked for anywhere under
 * the root, the following ones among the children of the previous element.
 */
public final class DomParserHelper
{
	private DomParserHelper() {
	}

	public abstract static class Target
	{
		private final String[] myPath;

		protected Target(String... path) {
			myPath = path;
		}

		protected abstract void setText(String text);
	}

	public static class StringTarget extends Target
	{
		private String myValue;

		public StringTarget(String... path) {
			super(path);
		}

		@Override
		protected void setText(String text) {
			myValue = text;
		}

		public String getValue() {
			return myValue;
		}
	}

	public static class CharArrayTarget extends Target
	{
		private char[] myValue;

		public CharArrayTarget(String... path) {
			super(path);
		}

		@Override
		protected void setText(String text) {
			myValue = text.toCharArray();
		}

		public char[] getValue() {
			return myValue;
		}
	}

	/**
	 * Sets each target whose path is found; the others keep a null value.
	 */
	public static void parseTarget(Node root, Target... targets) {
		// A Document is replaced by its root element, so the first path name can match that
		// element itself.
		Node start = root instanceof Document ? ((Document) root).getDocumentElement() : root;
		for (Target target : targets) {
			// The path needs at least one name, because an empty path throws here.
			Node node = find(start, target.myPath[0]);
			for (int i = 1; node != null && i < target.myPath.length; i++) {
				node = child(node, target.myPath[i]);
			}
			if (node != null) {
				// Takes the text of all descendants, trimmed, so an element holding only spaces
				// gives an empty string, not null.
				target.setText(node.getTextContent().trim());
			}
		}
	}

	private static Node find(Node node, String name) {
		if (node == null || name.equals(node.getNodeName())) {
			return node;
		}
		if (node instanceof Element) {
			// The first match in document order, at any depth.
			Node found = ((Element) node).getElementsByTagName(name).item(0);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Node child(Node parent, String name) {
		// Looks at direct children only, and the first match wins.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getNodeName())) {
				return n;
			}
		}
		return null;
	}
}
