/* Stand-in for the outside BTS framework: builds the site model from the site's siteconf.xml and
 * keeps it up to date from the site's data change notifications. */
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.coreasset.message.CreateDatabaseFile;
import com.nokia.em.bts.coreasset.message.DataChangeNotif;
import com.nokia.em.bts.coreasset.message.DatabaseFileCreated;
import com.nokia.em.bts.rp.master.connection.BTSConnection;
import com.nokia.em.bts.rp.master.connection.BTSNotificationListener;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferClient;
import com.nokia.em.bts.rp.master.message.BTSMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BTSConfigurationManager
{
	private static final long TIMEOUT = 60 * 1000;

	private final BTSConnection myConnection;
	private volatile Site mySite;
	private final BTSNotificationListener myListener = this::update;

	public BTSConfigurationManager(BTSConnection connection) {
		myConnection = connection;
	}

	BTSConnection getConnection() {
		return myConnection;
	}

	/**
	 * Builds the model on another thread. The listener is told once the calling thread waits, as
	 * callers wait on this manager right after this call.
	 */
	public void buildHWModel(final ModelAdapter listener) {
		final Thread caller = Thread.currentThread();
		Thread t = new Thread("HW model") {
			@Override
			public void run() {
				boolean built = build();
				for (int i = 0; i < 100 && caller.getState() != Thread.State.WAITING && caller.getState() != Thread.State.TIMED_WAITING; i++) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						break;
					}
				}
				if (built) {
					listener.buildSucceeded();
				} else {
					listener.buildFailed();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private boolean build() {
		int seq = myConnection.createScenario();
		myConnection.sendToBTS(new CreateDatabaseFile(seq, 11, "siteconf.xml"));
		BTSMessage answer = myConnection.receiveFromBTS(seq, TIMEOUT);
		myConnection.deleteScenario(seq);
		if (!(answer instanceof DatabaseFileCreated)) {
			return false;
		}
		File f = null;
		try {
			FileTransferClient client = myConnection.getFileTransferFactory().getFileTransferClient();
			client.setFTPTransferInfo(((DatabaseFileCreated) answer).getFTPTransferInfo());
			f = client.getFile();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
			Site site = new Site(this, (Element) doc.getElementsByTagName("Site").item(0));
			NodeList units = doc.getElementsByTagName("Unit");
			for (int i = 0; i < units.getLength(); i++) {
				site.getCabinet().getUnits().add(new Unit(this, (Element) units.item(i), site));
			}
			NodeList cells = doc.getElementsByTagName("Cell");
			for (int i = 0; i < cells.getLength(); i++) {
				site.getCells().add(new Cell(this, (Element) cells.item(i)));
			}
			mySite = site;
			myConnection.subscribeNotification(myListener);
			return true;
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Failed to build the site model", e);
			return false;
		} finally {
			if (f != null) {
				f.delete();
			}
		}
	}

	public Site getSite() {
		return mySite;
	}

	public void destroy() {
		myConnection.unsubscribeNotification(myListener);
	}

	private void update(BTSMessage message) {
		Site site = mySite;
		if (!(message instanceof DataChangeNotif) || site == null) {
			return;
		}
		DataChangeNotif notif = (DataChangeNotif) message;
		NodeList data = notif.getConfigObjectData();
		String id = null;
		for (int i = 0; data != null && i < data.getLength(); i++) {
			if ("_id".equals(data.item(i).getNodeName())) {
				id = data.item(i).getTextContent().trim();
			}
		}
		List<ConfigObject> objects = new ArrayList<ConfigObject>(site.getCabinet().getUnits());
		objects.addAll(site.getCells());
		objects.add(site);
		for (ConfigObject o : objects) {
			if (o.isType(notif) && (o == site || String.valueOf(o.getId()).equals(id))) {
				for (int i = 0; i < data.getLength(); i++) {
					Node n = data.item(i);
					if (n instanceof Element && !"_id".equals(n.getNodeName())) {
						o.setField(n.getNodeName(), n.getTextContent().trim());
					}
				}
			}
		}
	}
}
