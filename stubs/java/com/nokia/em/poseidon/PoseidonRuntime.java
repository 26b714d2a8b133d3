/* Stand-in for the outside Poseidon framework: the runtime that holds the start-up parameters
 * and the objects the application registers. */
package com.nokia.em.poseidon;

import com.nokia.em.poseidon.util.PCmdLineParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoseidonRuntime
{
	private static final PoseidonRuntime RUNTIME = new PoseidonRuntime();

	private PCmdLineParams myParameters = new PCmdLineParams();
	private final List<Object> myObjects = new CopyOnWriteArrayList<Object>();

	public static PoseidonRuntime getRuntime() {
		return RUNTIME;
	}

	public PCmdLineParams getParameters() {
		return myParameters;
	}

	void setParameters(PCmdLineParams parameters) {
		myParameters = parameters;
	}

	/** Registers an object; a later object of the same class replaces the earlier one. */
	public void addObject(Object o) {
		myObjects.removeIf(old -> old.getClass() == o.getClass());
		myObjects.add(o);
	}

	/** The registered object of the given class, or null. */
	public Object getObject(Class<?> type) {
		for (Object o : myObjects) {
			if (type.isInstance(o)) {
				return o;
			}
		}
		return null;
	}
}
