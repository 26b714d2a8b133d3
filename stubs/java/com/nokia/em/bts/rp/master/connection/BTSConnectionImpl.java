/* Stand-in for the outside BTS framework: the O&M connection over TCP. Messages travel as
 * serialized objects. One thread reads the socket: notifications go to the subscribed
 * listeners on that thread, answers to receiveFromBTS to their scenario's queue, and answers
 * for scenario handlers to a separate callback thread, so that a callback may wait for a
 * notification. */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.coreasset.message.BTSMessageFactory;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferFactory;
import com.nokia.em.bts.rp.master.message.BTSMessage;
import com.nokia.em.bts.rp.master.message.HandShake;
import com.nokia.em.bts.rp.master.message.Timeout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

public class BTSConnectionImpl implements BTSConnection
{
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	private final List<BTSNotificationListener> myNotificationListeners = new CopyOnWriteArrayList<BTSNotificationListener>();
	private final List<ConnectionInfoListener> myInfoListeners = new CopyOnWriteArrayList<ConnectionInfoListener>();
	private final List<HandShakeListener> myHandShakeListeners = new CopyOnWriteArrayList<HandShakeListener>();
	private final Map<Integer, BlockingQueue<BTSMessage>> myQueues = new ConcurrentHashMap<Integer, BlockingQueue<BTSMessage>>();
	private final Map<Integer, Consumer<BTSMessage>> myHandlers = new ConcurrentHashMap<Integer, Consumer<BTSMessage>>();
	private final ExecutorService myCallbacks = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "BTS callbacks");
		t.setDaemon(true);
		return t;
	});
	private final FileTransferFactory myFileTransferFactory = new FileTransferFactory(this);
	private volatile Socket mySocket;
	private ObjectOutputStream myOut;
	private volatile boolean myConnected;
	private int myBTSId;

	public void addMessageFactory(BTSMessageFactory factory) {
	}

	public void start() {
	}

	public void addHandShakeListener(HandShakeListener listener) {
		myHandShakeListeners.add(listener);
	}

	/** Connects in the background; the hand-shake listeners hear when the site has answered. */
	public void connect(final String address, final int port) {
		Thread reader = new Thread("BTS reader " + address) {
			@Override
			public void run() {
				try {
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
					mySocket = socket;
					synchronized (BTSConnectionImpl.this) {
						myOut = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
						myOut.flush();
					}
					ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
					myConnected = true;
					read(in);
				} catch (Exception e) {
					Logger.getLogger(getClass()).debug("Connection to " + address + ":" + port + " ended: " + e);
				}
				boolean wasConnected = myConnected;
				myConnected = false;
				for (BlockingQueue<BTSMessage> queue : myQueues.values()) {
					queue.offer(new Timeout(0));
				}
				if (wasConnected) {
					for (ConnectionInfoListener l : myInfoListeners) {
						l.btsDisconnected();
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		while (true) {
			BTSMessage message = (BTSMessage) in.readObject();
			if (message instanceof HandShake) {
				for (ConnectionInfoListener l : myInfoListeners) {
					l.btsConnected();
				}
				for (HandShakeListener l : myHandShakeListeners) {
					l.authorisationRequired(((HandShake) message).isAuthorisationRequired());
				}
				continue;
			}
			int seq = message.getSequenceNumber();
			Consumer<BTSMessage> handler = myHandlers.get(seq);
			BlockingQueue<BTSMessage> queue = myQueues.get(seq);
			if (handler != null) {
				myCallbacks.execute(() -> handler.accept(message));
			} else if (queue != null) {
				queue.offer(message);
			} else {
				for (BTSNotificationListener l : myNotificationListeners) {
					l.btsNotificationReceived(message);
				}
			}
		}
	}

	@Override
	public boolean isBTSConnected() {
		return myConnected;
	}

	@Override
	public int createScenario() {
		int seq = SEQUENCE.incrementAndGet();
		myQueues.put(seq, new LinkedBlockingQueue<BTSMessage>());
		return seq;
	}

	@Override
	public void deleteScenario(int sequenceNumber) {
		myQueues.remove(sequenceNumber);
		myHandlers.remove(sequenceNumber);
	}

	@Override
	public void setScenarioHandler(int sequenceNumber, Consumer<BTSMessage> handler) {
		myHandlers.put(sequenceNumber, handler);
	}

	@Override
	public synchronized void sendToBTS(BTSMessage message) {
		try {
			myOut.writeObject(message);
			myOut.flush();
			myOut.reset();
		} catch (Exception e) {
			Logger.getLogger(getClass()).error("Failed to send " + message.getClass().getSimpleName(), e);
		}
	}

	@Override
	public BTSMessage receiveFromBTS(int sequenceNumber, long timeout) {
		BlockingQueue<BTSMessage> queue = myQueues.get(sequenceNumber);
		if (queue == null) {
			return null;
		}
		try {
			BTSMessage message = queue.poll(timeout, TimeUnit.MILLISECONDS);
			return message != null ? message : new Timeout(sequenceNumber);
		} catch (InterruptedException e) {
			return null;
		}
	}

	@Override
	public void subscribeNotification(BTSNotificationListener listener) {
		myNotificationListeners.add(listener);
	}

	@Override
	public void unsubscribeNotification(BTSNotificationListener listener) {
		myNotificationListeners.remove(listener);
	}

	@Override
	public void addConnectionInfoListener(ConnectionInfoListener listener) {
		myInfoListeners.add(listener);
	}

	@Override
	public void removeConnectionInfoListener(ConnectionInfoListener listener) {
		myInfoListeners.remove(listener);
	}

	@Override
	public FileTransferFactory getFileTransferFactory() {
		return myFileTransferFactory;
	}

	@Override
	public void setBTSId(int id) {
		myBTSId = id;
	}

	@Override
	public int getBTSId() {
		return myBTSId;
	}

	@Override
	public void disconnect() {
		try {
			if (mySocket != null) {
				mySocket.close();
			}
			for (ConnectionInfoListener l : myInfoListeners) {
				l.disconnectingSucceeded();
			}
		} catch (IOException e) {
			for (ConnectionInfoListener l : myInfoListeners) {
				l.disconnectingFailed();
			}
		}
		myCallbacks.shutdown();
	}
}
