/* Stand-in for the outside Poseidon RAML framework: reads a site's operation feedback, a RAML
 * document, into one result for each "details" parameter it holds. */
package com.nokia.em.poseidon.frameworks.raml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RAMLValidationContext
{
	private final List<RAMLValidationResult> myResults = new ArrayList<RAMLValidationResult>();

	public RAMLValidationContext(String name, String feedback) throws Exception {
		NodeList ps = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(feedback))).getElementsByTagName("p");
		for (int i = 0; i < ps.getLength(); i++) {
			if ("details".equals(((Element) ps.item(i)).getAttribute("name"))) {
				myResults.add(new RAMLValidationResult(ps.item(i).getTextContent()));
			}
		}
	}

	public List<RAMLValidationResult> getResults() {
		return myResults;
	}
}
