/* Stand-in for the outside BTS framework: the O&M connection to a base station. */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.filetransfer.FileTransferFactory;
import com.nokia.em.bts.rp.master.message.BTSMessage;

import java.util.function.Consumer;

public interface BTSConnection
{
	boolean isBTSConnected();

	/** A new sequence number whose answers are kept for receiveFromBTS. */
	int createScenario();

	void deleteScenario(int sequenceNumber);

	/** Hands every answer with this sequence number to the handler, on the callback thread. */
	void setScenarioHandler(int sequenceNumber, Consumer<BTSMessage> handler);

	void sendToBTS(BTSMessage message);

	/** The next answer of the scenario, a Timeout when none comes in time, or null when the
	 * scenario is unknown or the connection is gone. */
	BTSMessage receiveFromBTS(int sequenceNumber, long timeout);

	void subscribeNotification(BTSNotificationListener listener);

	void unsubscribeNotification(BTSNotificationListener listener);

	void addConnectionInfoListener(ConnectionInfoListener listener);

	void removeConnectionInfoListener(ConnectionInfoListener listener);

	FileTransferFactory getFileTransferFactory();

	void setBTSId(int id);

	int getBTSId();

	void disconnect();
}
