/* Stand-in for the outside BTS framework: a scenario run by the site. execute sends its name and
 * arguments; the site answers with events that name a callback of one of the listeners given
 * here, which is then called with the event's arguments on the connection's callback thread. */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.message.FileData;
import com.nokia.em.bts.coreasset.message.ScenarioEvent;
import com.nokia.em.bts.coreasset.message.ScenarioRequest;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.message.BTSMessage;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.apache.log4j.Logger;

public class ScenarioImpl implements Scenario
{
	protected final BTSConnection myConnection;
	private final String myName;
	private final Object[] myArguments;
	private final Object[] myListeners;
	protected int mySequenceNumber;

	public ScenarioImpl(BTSConnection connection, String name, Object[] arguments, Object... listeners) {
		myConnection = connection;
		myName = name;
		myArguments = arguments;
		myListeners = listeners;
	}

	@Override
	public void execute() {
		mySequenceNumber = myConnection.createScenario();
		myConnection.setScenarioHandler(mySequenceNumber, this::handle);
		myConnection.sendToBTS(new ScenarioRequest(mySequenceNumber, myName, myArguments));
	}

	@Override
	public void abort() {
		myConnection.sendToBTS(new ScenarioRequest(mySequenceNumber, "abort"));
	}

	private void handle(BTSMessage message) {
		if (!(message instanceof ScenarioEvent)) {
			return;
		}
		ScenarioEvent event = (ScenarioEvent) message;
		Object target = event.getListener() < 0 ? this : myListeners[event.getListener()];
		Object[] args = event.getArguments().clone();
		try {
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof FileData) {
					File f = File.createTempFile("cli", ".tmp");
					f.deleteOnExit();
					Files.write(f.toPath(), ((FileData) args[i]).getContent());
					args[i] = f.getAbsolutePath();
				}
			}
			Method method = find(target.getClass(), event.getCallback(), args);
			method.setAccessible(true);
			method.invoke(target, args);
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Failed to deliver " + event.getCallback() + " of " + myName, e);
		}
	}

	private static Method find(Class<?> type, String name, Object[] args) throws NoSuchMethodException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
					return m;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
			if (args[i] != null && !t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
