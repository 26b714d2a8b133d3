/* Stand-in for the outside Poseidon framework: an FTP client, handing on to commons-net. */
package com.nokia.em.poseidon.comm.ftp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpClient
{
	private final FTPClient myClient = new FTPClient();

	public void connect(String host, int port) throws FtpException {
		try {
			myClient.setConnectTimeout(10 * 1000);
			myClient.connect(host, port);
		} catch (IOException e) {
			throw new FtpException("Cannot connect to " + host + ":" + port + ": " + e.getMessage());
		}
	}

	public void login(String user, String password) throws FtpException {
		try {
			if (!myClient.login(user, password)) {
				throw new FtpException("Login refused: " + myClient.getReplyString());
			}
			myClient.enterLocalPassiveMode();
			myClient.setFileType(FTP.BINARY_FILE_TYPE);
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public void getFile(String remote, String local) throws FtpException {
		try (OutputStream out = new FileOutputStream(local)) {
			if (!myClient.retrieveFile(remote, out)) {
				throw new FtpException("Cannot get " + remote + ": " + myClient.getReplyString());
			}
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}

	public void disconnect() throws FtpException {
		try {
			myClient.disconnect();
		} catch (IOException e) {
			throw new FtpException(e.getMessage());
		}
	}
}
