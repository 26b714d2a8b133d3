/* Stand-in for the outside numeric runtime of the RF scan converter: its failure. */
package com.mathworks.toolbox.javabuilder;

public class MWException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MWException(String message) {
		super(message);
	}
}
