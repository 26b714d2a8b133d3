/* Stand-in for the outside Poseidon framework: an HTTP(S) client with basic authentication,
 * handing on to the JDK's HttpURLConnection. A request that does not answer 200 gives null. */
package com.nokia.em.poseidon.comm.http.client;

import com.nokia.em.poseidon.comm.http.HttpConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpClient
{
	private final String myHost;
	private final int myPort;
	private boolean mySecure;
	private String myUserName;
	private String myPassword;
	private HttpConstants.Authentication myAuthentication = HttpConstants.Authentication.AUTHENTICATION_NONE;
	private X509TrustManager myTrustManager;
	private boolean myUseUrlEncoding = true;
	private int mySocketTimeOut = 60;

	public HttpClient(String host, int port) {
		myHost = host;
		myPort = port;
	}

	public void setSecure(boolean secure) {
		mySecure = secure;
	}

	public void setUserName(String userName) {
		myUserName = userName;
	}

	public void setPassword(String password) {
		myPassword = password;
	}

	public void setAuthentication(HttpConstants.Authentication authentication) {
		myAuthentication = authentication;
	}

	public void setTrustManager(X509TrustManager trustManager) {
		myTrustManager = trustManager;
	}

	public void setUseUrlEncoding(boolean b) {
		myUseUrlEncoding = b;
	}

	/** Socket time-out in seconds. */
	public void setSocketTimeOut(int seconds) {
		mySocketTimeOut = seconds;
	}

	public byte[] getByteArraySynchronously(String path) {
		try (InputStream in = open(path)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	public File getFileSynchronously(String path) throws IOException {
		File f = File.createTempFile("http", ".tmp");
		f.deleteOnExit();
		return getFileSynchronously(path, f.getAbsolutePath());
	}

	public File getFileSynchronously(String path, String localPath) throws IOException {
		byte[] content = getByteArraySynchronously(path);
		if (content == null) {
			return null;
		}
		File f = new File(localPath);
		Files.write(f.toPath(), content);
		return f;
	}

	private InputStream open(String path) throws IOException {
		String p = myUseUrlEncoding ? URLEncoder.encode(path, StandardCharsets.UTF_8).replace("%2F", "/").replace("%3F", "?")
				.replace("%3D", "=").replace("%26", "&") : path;
		HttpURLConnection http = (HttpURLConnection) new URL(mySecure ? "https" : "http", myHost, myPort, "/" + p).openConnection();
		if (http instanceof HttpsURLConnection && myTrustManager != null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { myTrustManager }, null);
				((HttpsURLConnection) http).setSSLSocketFactory(context.getSocketFactory());
				((HttpsURLConnection) http).setHostnameVerifier((host, session) -> true);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		http.setConnectTimeout(mySocketTimeOut * 1000);
		http.setReadTimeout(mySocketTimeOut * 1000);
		if (myAuthentication == HttpConstants.Authentication.AUTHENTICATION_BASIC && myUserName != null) {
			String token = myUserName + ":" + (myPassword == null ? "" : myPassword);
			http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
		}
		return http.getResponseCode() == HttpURLConnection.HTTP_OK ? http.getInputStream() : null;
	}
}
