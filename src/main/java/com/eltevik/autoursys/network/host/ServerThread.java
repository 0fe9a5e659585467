/*
 * Accepts client sockets on the host's server socket in a background loop and hands each one to
 * HostService.addClient. The loop ends once stopServer clears the volatile flag and closes the
 * socket.
 */
package com.eltevik.autoursys.network.host;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerThread extends Thread {
	private static final Logger log = LoggerFactory.getLogger(ServerThread.class);
	private volatile boolean running = true;
	private final ServerSocket server;
	private final HostService hostService;
	
	@Override
	public void run() {
		super.run();
		while(running) {
			try {
				hostService.addClient( server.accept() );
			} catch(SocketException e) {
				log.debug("Socket closed for host", e);
			} catch(IOException e) {
				log.error("Failed to connect a client", e);
			}
		}
	}
	
	public void stopServer() {
		try {
			running = false;
			server.close();
		} catch(IOException e) {
			log.error("Failed to stop server");
			log.error("Caused by", e);
		}
	}
	
	public ServerThread(final ServerSocket server, final HostService hostService) {
		this.server = server;
		this.hostService = hostService;
	}
}
