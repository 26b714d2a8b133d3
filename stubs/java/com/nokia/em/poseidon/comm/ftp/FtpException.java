/* Stand-in for the outside Poseidon framework: an FTP failure. */
package com.nokia.em.poseidon.comm.ftp;

public class FtpException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FtpException(String message) {
		super(message);
	}
}
