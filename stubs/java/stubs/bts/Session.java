/* Stand-in base station: one O&M connection. It greets with a hand-shake that asks for a login,
 * then answers each message from the site's data. */
package stubs.bts;

import com.nokia.em.bts.coreasset.message.CreateDatabaseFile;
import com.nokia.em.bts.coreasset.message.DatabaseFileCreated;
import com.nokia.em.bts.coreasset.message.ScenarioEvent;
import com.nokia.em.bts.coreasset.message.ScenarioRequest;
import com.nokia.em.bts.rp.master.filetransfer.FTPTransferInfo;
import com.nokia.em.bts.rp.master.message.AlarmObservation;
import com.nokia.em.bts.rp.master.message.AlarmStatusReply;
import com.nokia.em.bts.rp.master.message.AlarmStatusRequest;
import com.nokia.em.bts.rp.master.message.BTSMessage;
import com.nokia.em.bts.rp.master.message.HandShake;
import com.nokia.em.bts.rp.master.message.LoginReply;
import com.nokia.em.bts.rp.master.message.LoginRequest;
import com.nokia.em.bts.rp.master.message.LoginUserProfile;
import com.nokia.em.bts.rp.master.message.RAMLRequest;
import com.nokia.em.bts.rp.master.message.TRSRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

class Session extends Thread
{
	/** Login denial reason: incorrect user name or password. */
	private static final int WRONG_CREDENTIALS = 75;

	private final Socket mySocket;
	private final SiteData mySite;
	private final BaseStation myStation;
	private ObjectOutputStream myOut;
	private Element myPlan;
	private final Map<Integer, Runnable> myAborts = new ConcurrentHashMap<Integer, Runnable>();
	private final Map<Integer, SwUpdate> myUpdates = new ConcurrentHashMap<Integer, SwUpdate>();

	Session(Socket socket, SiteData site, BaseStation station) {
		super("O&M session " + socket.getRemoteSocketAddress());
		setDaemon(true);
		mySocket = socket;
		mySite = site;
		myStation = station;
	}

	@Override
	public void run() {
		try {
			myOut = new ObjectOutputStream(new BufferedOutputStream(mySocket.getOutputStream()));
			myOut.flush();
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(mySocket.getInputStream()));
			send(new HandShake(true));
			while (true) {
				BTSMessage message = (BTSMessage) in.readObject();
				try {
					handle(message);
				} catch (Exception e) {
					System.err.println("Failed to answer " + message.getClass().getSimpleName() + ": " + e);
				}
			}
		} catch (Exception e) {
			// connection ended
		} finally {
			close();
			myStation.ended(this);
		}
	}

	private void handle(BTSMessage message) throws Exception {
		int seq = message.getSequenceNumber();
		if (message instanceof LoginRequest) {
			LoginRequest login = (LoginRequest) message;
			Boolean readOnly = mySite.checkAccount(login.getUserName(), new String(login.getPassword()));
			if (readOnly == null) {
				send(new LoginReply(seq, false, WRONG_CREDENTIALS, null, null));
			} else {
				send(new LoginReply(seq, true, 0, new LoginUserProfile(readOnly || login.isReadOnly(), "local", null, null), null));
			}
		} else if (message instanceof CreateDatabaseFile) {
			byte[] content = mySite.getSiteconf().getBytes(StandardCharsets.UTF_8);
			send(new DatabaseFileCreated(seq, new FTPTransferInfo(((CreateDatabaseFile) message).getFileName(), content)));
		} else if (message instanceof AlarmStatusRequest) {
			for (AlarmObservation alarm : mySite.getAlarms()) {
				send(alarm);
			}
			send(new AlarmStatusReply(seq));
		} else if (message instanceof TRSRequest) {
			send(Transport.answer((TRSRequest) message, mySite, mySocket.getLocalAddress().getHostAddress()));
		} else if (message instanceof RAMLRequest) {
			send(Transport.answer((RAMLRequest) message, mySite));
		} else if (message instanceof ScenarioRequest) {
			Scenarios.run(this, (ScenarioRequest) message, mySite, myStation);
		}
	}

	/** The commissioning plan this connection sent and has not activated yet. */
	Element getPlan() {
		return myPlan;
	}

	void setPlan(Element plan) {
		myPlan = plan;
	}

	void setUpdate(int seq, SwUpdate update) {
		myUpdates.put(seq, update);
	}

	SwUpdate getUpdate(int seq) {
		return myUpdates.get(seq);
	}

	/** What aborting the scenario seq does; given while it runs. */
	void onAbort(int seq, Runnable abort) {
		myAborts.put(seq, abort);
	}

	void abort(int seq) {
		Runnable abort = myAborts.remove(seq);
		if (abort != null) {
			abort.run();
		}
	}

	/** Reports a callback of the scenario's listener number listener. */
	void event(int seq, int listener, String callback, Object... args) {
		send(new ScenarioEvent(seq, listener, callback, args));
	}

	synchronized void send(BTSMessage message) {
		try {
			myOut.writeObject(message);
			myOut.flush();
			myOut.reset();
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		try {
			mySocket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
