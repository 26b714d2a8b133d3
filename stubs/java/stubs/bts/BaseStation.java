/* Stand-in base station: a plain program that plays a site for the tool over loopback. It
 * listens on one address (default 127.0.0.2): HTTP on port 80 serves /SiteEM.xml, TCP on the O&M
 * port (default 12000) serves the O&M connection, HTTPS on port 443 its web pages (see Web) and,
 * while enabled, SSH on port 22 its files (see Ssh), whose messages are the framework replacement's
 * serialized message objects. Its site, alarms and accounts are read from a data folder (default
 * stubs/data) at start and kept in memory for its life.
 * Start: java -cp target/coreasset-tool.jar stubs.bts.BaseStation [-address A] [-port P] [-data DIR] */
package stubs.bts;

import com.nokia.em.bts.rp.master.message.BTSMessage;
import com.nokia.em.poseidon.util.PCmdLineParams;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BaseStation
{
	private final String myAddress;
	private final int myPort;
	private final SiteData mySite;
	private final Ssh mySsh;
	private final Web myWeb;
	private final List<Session> mySessions = new ArrayList<Session>();
	private HttpServer myHttp;
	private ServerSocket myServer;

	public BaseStation(String address, int port, File dataDir) throws Exception {
		myAddress = address;
		myPort = port;
		mySite = new SiteData(dataDir, address);
		mySsh = new Ssh(address, mySite, new File(dataDir, "files"));
		myWeb = new Web(mySite, mySsh, new File(dataDir, "trs"));
	}

	public static void main(String[] args) throws Exception {
		PCmdLineParams params = new PCmdLineParams(args);
		String address = params.isDefined("address") ? params.getFirstValue("address") : "127.0.0.2";
		int port = params.isDefined("port") ? Integer.parseInt(params.getFirstValue("port")) : 12000;
		File data = new File(params.isDefined("data") ? params.getFirstValue("data") : "stubs/data");
		new BaseStation(address, port, data).start();
		System.out.println("Base station stand-in on " + address + " (O&M port " + port + ", HTTP 80, HTTPS 443), data from " + data);
	}

	public SiteData getSite() {
		return mySite;
	}

	/** Whether the SSH service is enabled. */
	public boolean isSshEnabled() {
		return mySsh.isRunning();
	}

	public void start() throws Exception {
		InetAddress address = InetAddress.getByName(myAddress);
		myWeb.start(myAddress);
		myHttp = HttpServer.create(new InetSocketAddress(address, 80), 0);
		myHttp.createContext("/SiteEM.xml", exchange -> {
			byte[] body = mySite.getSiteEM().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		myHttp.start();
		myServer = new ServerSocket(myPort, 50, address);
		Thread acceptor = new Thread("O&M " + myAddress) {
			@Override
			public void run() {
				while (!myServer.isClosed()) {
					try {
						Socket socket = myServer.accept();
						Session session = new Session(socket, mySite, BaseStation.this);
						synchronized (mySessions) {
							mySessions.add(session);
						}
						session.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(false);
		acceptor.start();
	}

	void ended(Session session) {
		synchronized (mySessions) {
			mySessions.remove(session);
		}
	}

	/** Sends the message to every open O&M connection. */
	void broadcast(BTSMessage message) {
		List<Session> sessions;
		synchronized (mySessions) {
			sessions = new ArrayList<Session>(mySessions);
		}
		for (Session s : sessions) {
			s.send(message);
		}
	}

	/** A reset: every O&M connection is dropped; the site answers new ones at once. */
	void reset() {
		List<Session> sessions;
		synchronized (mySessions) {
			sessions = new ArrayList<Session>(mySessions);
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	public void stop() throws IOException {
		myHttp.stop(0);
		myWeb.stop();
		mySsh.stop();
		myServer.close();
		reset();
	}

	static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}
}
