/*
 * Runs a TCP server on the loopback interface that lets a separate local client abort a running
 * software update. For each accepted connection, the first line must be "abort". The thread then
 * calls abort on its SWUpdateSingle and polls once a second until a listener callback reports
 * cancellation or cancel failure. Those callbacks send the result line back to the client through
 * the current connection's writer. A successful cancel ends the loop and closes the server. A
 * failed cancel closes only that client and keeps listening.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.Console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SWUpdateAbortThread extends SWUpdateAdapter implements Runnable{
	public static final int DEFAULT_PORT = 13092;
	public static final String ABORT_COMMAND= "abort";
	SWUpdateSingle myupdateSingle = null;
	Socket mySocket = null;
	private ServerSocket serverSocket= null;
	private PrintWriter writer = null;
	private volatile boolean myIsFinished = false;
	private volatile boolean myIsCancelFailed = false;
	int myPort ;
	public SWUpdateAbortThread(SWUpdateSingle swUpdateSingle) {
		myPort = DEFAULT_PORT;
		myupdateSingle = swUpdateSingle;
	}
	public SWUpdateAbortThread() {
		myPort = DEFAULT_PORT;
	}
	public void setPort(int port){
		myPort =port;
	}

	public void run() {
		try {
			// The backlog is 50, and binding to loopback means only local processes can connect.
			serverSocket = new ServerSocket(myPort, 50, InetAddress.getLoopbackAddress());
			Console.info("SW Abort server opened at port: "+ myPort );
			while (true) {
				mySocket = serverSocket.accept();
				if (mySocket == null) {
					break;
				}
				Console.info("Start to stop SW updating");
				// The flags are cleared for each client, so an earlier failed cancel does not end
				// the new wait at once.
				myIsFinished = false ; 
				myIsCancelFailed = false;
				writer= new PrintWriter(mySocket.getOutputStream());
				// Get the inputs from the Client
				BufferedReader input = new BufferedReader(new InputStreamReader(mySocket.getInputStream()));
				String inputString = input.readLine();
				// Any other first line, including null at end of stream, closes the client without
				// a reply.
				if (!ABORT_COMMAND.equals(inputString)) {
					mySocket.close();
					continue;
				}
				startStop();
				myupdateSingle.abort();
				// Polls the volatile flags that updateCancelled and updateCancelFailed set on
				// another thread.
				while(false == myIsFinished && false == myIsCancelFailed){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				mySocket.close();
				if (myIsFinished){
					break;
				}
			}
		} catch (IOException e) {
			// Any I/O error on accept, read or write ends the whole server, and finally closes the
			// socket.
			Console.error("Stop SW update Client maybe disconnected...");
		}finally{
			closeServerSocket();
		}
	}

	public void startStop() {
		writeMsg("Start to stop SW updating");
	}

	private void writeMsg(String msg) {
		// The writer is null until the first client connects, so earlier messages are dropped.
		if(writer != null)
		{
			writer.println(msg);
			writer.flush();
		}
	}

	public void closeServerSocket(){
		if(serverSocket != null && serverSocket.isClosed() == false)
		{
			try {
				Console.info("Close SW Abort Server");
				serverSocket.close();
			} catch (IOException e) {
				Console.warn("Failed to close server socket");
			}
		}
	}
	@Override
	public void updateCancelled(String btsAddress) {
		writeMsg("Result:" + "Successfully stop sw update for address: " + btsAddress);
		synchronized (this) {
			myIsFinished = true;
		}
	}
	@Override
	public void updateCancelFailed(String btsAddress, String failReason) {
		writeMsg("Result:" + "Failed to stop SW Update because of " + failReason + "  for address:"+btsAddress);
		synchronized (this) {
			myIsCancelFailed = true;
		}
	}
}
