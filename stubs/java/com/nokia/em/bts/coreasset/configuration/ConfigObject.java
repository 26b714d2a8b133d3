/* Stand-in for the outside BTS framework: an object of the site model, read from an element of
 * the site's siteconf.xml. Its child elements are its fields: names starting with '_' are the
 * core fields, the others its custom attributes. Data change notifications update the fields. */
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.message.DataChangeNotif;
import com.nokia.em.bts.coreasset.scenario.ScenarioImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ConfigObject
{
	protected final BTSConfigurationManager myManager;
	private final Map<String, String> myFields = new ConcurrentHashMap<String, String>();
	private final List<String> myAttributeKeys = new ArrayList<String>();

	ConfigObject(BTSConfigurationManager manager, Element e) {
		myManager = manager;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				myFields.put(n.getNodeName(), n.getTextContent().trim());
				if (!n.getNodeName().startsWith("_")) {
					myAttributeKeys.add(n.getNodeName());
				}
			}
		}
	}

	void setField(String name, String value) {
		myFields.put(name, value);
	}

	protected String getField(String name) {
		return myFields.get(name);
	}

	protected int getInt(String name, int defaultValue) {
		try {
			return Integer.parseInt(myFields.get(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public int getId() {
		return getInt("_id", 0);
	}

	/** 57 unblocked, 55 blocked. */
	public int getBlockingState() {
		return getInt("_blockingState", 57);
	}

	public String getCustomAttributeValue(String name) {
		return myFields.get(name);
	}

	public Iterator<String> getCustomAttributeKeys() {
		return myAttributeKeys.iterator();
	}

	protected abstract int getObjectType();

	protected void changeState(String operation, ChangeStateAdapter listener, int priority) {
		new ScenarioImpl(myManager.getConnection(), "changeState",
				new Object[] { getObjectType(), getId(), operation, priority }, listener).execute();
	}

	boolean isType(DataChangeNotif notif) {
		return notif.getConfigObjectType() == getObjectType();
	}
}
