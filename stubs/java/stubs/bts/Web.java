/* Stand-in base station: its HTTPS server on port 443, with a self-signed key made by the JDK's
 * keytool at start. Every page asks for basic authentication with the site's accounts. Under
 * /protected/ it serves the SSH service page and the TRS log page, each with hidden stamp, token
 * and frame fields; the Enable/DisableRemoteFcmSSH.cgi switch the SSH service and
 * ExtendedSettings.cgi gives the transport module's logs (gzipped), each only with a token the
 * pages handed out. The transport files of the data folder "trs" are served at the root. */
package stubs.bts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Web
{
	private static final char[] STORE_PASSWORD = "standin".toCharArray();
	private static SSLContext theContext;

	private final SiteData mySite;
	private final Ssh mySsh;
	private final File myTrs;
	private final Set<String> myTokens = ConcurrentHashMap.newKeySet();
	private HttpsServer myServer;

	Web(SiteData site, Ssh ssh, File trs) {
		mySite = site;
		mySsh = ssh;
		myTrs = trs;
	}

	/** A self-signed key, made once for the JVM with keytool. */
	private static synchronized SSLContext context() throws Exception {
		if (theContext == null) {
			File store = File.createTempFile("standin", ".p12");
			store.delete();
			store.deleteOnExit();
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
					"-alias", "bts", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=stand-in base station", "-validity", "365",
					"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD)).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, STORE_PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, STORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			theContext = context;
		}
		return theContext;
	}

	void start(String address) throws Exception {
		myServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), 443), 0);
		myServer.setHttpsConfigurator(new HttpsConfigurator(context()));
		myServer.createContext("/", this::handle);
		myServer.start();
	}

	void stop() {
		myServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"BTS\"");
				send(exchange, 401, new byte[0]);
				return;
			}
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			boolean token = query != null && myTokens.stream().anyMatch(t -> query.contains("token=" + t));
			switch (path) {
			case "/protected/sshservice.html":
			case "/protected/log.html":
				send(exchange, 200, page(path).getBytes(StandardCharsets.UTF_8));
				return;
			case "/protected/EnableRemoteFcmSSH.cgi":
			case "/protected/DisableRemoteFcmSSH.cgi":
				if (token) {
					if (path.contains("Enable")) {
						mySsh.start();
					} else {
						mySsh.stop();
					}
					send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
					return;
				}
				break;
			case "/protected/ExtendedSettings.cgi":
				if (token) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try (OutputStream gz = new GZIPOutputStream(bytes)) {
						gz.write(Files.readAllBytes(new File(myTrs, "ExtendedNeLogs.txt").toPath()));
					}
					send(exchange, 200, bytes.toByteArray());
					return;
				}
				break;
			default:
				File f = new File(myTrs, path.substring(1));
				if (f.isFile() && f.getParentFile().equals(myTrs)) {
					send(exchange, 200, Files.readAllBytes(f.toPath()));
					return;
				}
			}
			send(exchange, token || !path.endsWith(".cgi") ? 404 : 403, new byte[0]);
		} catch (Exception e) {
			System.err.println("Failed to answer " + exchange.getRequestURI() + ": " + e);
			send(exchange, 500, new byte[0]);
		}
	}

	private String page(String path) {
		String token = UUID.randomUUID().toString().replace("-", "");
		myTokens.add(token);
		return "<html><body><form action=\"" + path + "\">\n"
				+ "<input type=\"hidden\" name=\"stamp\" value=\"" + System.currentTimeMillis() + "\">\n"
				+ "<input type=\"hidden\" name=\"token\" value=\"" + token + "\">\n"
				+ "<input type=\"hidden\" name=\"frame\" value=\"main\">\n"
				+ "</form></body></html>\n";
	}

	private boolean authorized(String header) throws IOException {
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String[] user = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		return user.length == 2 && mySite.checkAccount(user[0], user[1]) != null;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
