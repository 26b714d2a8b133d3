/* Stand-in for the outside BTS framework: a file's name and content in a scenario event. */
package com.nokia.em.bts.coreasset.message;

import java.io.Serializable;

public class FileData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String myName;
	private final byte[] myContent;

	public FileData(String name, byte[] content) {
		myName = name;
		myContent = content;
	}

	public String getName() {
		return myName;
	}

	public byte[] getContent() {
		return myContent;
	}
}
