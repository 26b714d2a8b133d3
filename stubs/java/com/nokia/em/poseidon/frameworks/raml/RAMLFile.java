/* Stand-in for the outside Poseidon RAML framework: a RAML document, read from a file or built,
 * and written back as XML. */
package com.nokia.em.poseidon.frameworks.raml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RAMLFile extends RAMLElement
{
	private final List<RAMLCMData> myCMData = new ArrayList<RAMLCMData>();

	public RAMLFile() {
	}

	public RAMLFile(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		readAttributes(root);
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("cmData".equals(n.getNodeName())) {
				myCMData.add(new RAMLCMData((Element) n));
			}
		}
	}

	public List<RAMLCMData> getCMData() {
		return myCMData;
	}

	public void addCMData(RAMLCMData cmData) {
		myCMData.add(cmData);
	}

	public void writeTo(String path) throws IOException {
		Files.write(Paths.get(path), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + this).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected void write(StringBuilder sb) {
		writeStart(sb, "raml", false);
		for (RAMLCMData cmData : myCMData) {
			cmData.write(sb);
		}
		sb.append("</raml>");
	}
}
