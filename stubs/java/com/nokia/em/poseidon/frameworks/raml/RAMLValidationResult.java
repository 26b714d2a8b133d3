/* Stand-in for the outside Poseidon RAML framework: one finding in a site's operation feedback. */
package com.nokia.em.poseidon.frameworks.raml;

public class RAMLValidationResult
{
	private final String myDetails;

	RAMLValidationResult(String details) {
		myDetails = details;
	}

	public String getDetails() {
		return myDetails;
	}
}
