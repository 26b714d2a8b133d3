/* Stand-in for the outside BTS framework: a notification that an object of the site changed.
 * Its data is an XML element whose children (_id, _state, ...) are the object's changed fields. */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.XMLMessage;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataChangeNotif extends XMLMessage
{
	private static final long serialVersionUID = 1L;

	/** Config object types: the site, a unit and a cell. */
	public static final int SITE = 9, UNIT = 10, CELL = 11;

	private final int myConfigObjectType;
	private final int myOperationType;

	public DataChangeNotif(int configObjectType, int operationType, String data) {
		super(0, data);
		myConfigObjectType = configObjectType;
		myOperationType = operationType;
	}

	public int getConfigObjectType() {
		return myConfigObjectType;
	}

	public int getOperationType() {
		return myOperationType;
	}

	public NodeList getConfigObjectData() {
		Node data = parse();
		return data == null ? null : data.getChildNodes();
	}
}
