/*
 * Runs the host side of the network. start opens a server socket on a ServerThread, which passes
 * each accepted socket to addClient. addClient wraps the socket in a HostConnection with a fresh
 * id, sends the handshake ask and lists it. The client's answer comes back through handshake,
 * which either accepts it and sends the initial cache data or rejects it on a version mismatch.
 * The @Async send methods broadcast changes, deletions and whole caches to connected clients while
 * the server runs, and the connection list is exposed to the UI as an observable list changed on
 * the FX thread.
 */
package com.eltevik.autoursys.network.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.network.NetworkException;
import com.eltevik.autoursys.network.protocoll.Connection;
import com.eltevik.autoursys.network.protocoll.Handshake;
import com.eltevik.autoursys.network.protocoll.NetworkMessage;
import com.eltevik.autoursys.network.protocoll.Operation;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.CacheArray;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.view.messages.MessageService;
import com.eltevik.autoursys.view.messages.MessageType;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class HostService {
	private static final Logger log = LoggerFactory.getLogger(HostService.class);
	private final Cache cache;
	private final SystemService system;
	private final ObjectMapper objectMapper;
	private final ApplicationContext applicationContext;
	// async sends iterate this copy-on-write list while the FX thread changes it through connections
	private final List<Connection> connectionList = new CopyOnWriteArrayList<>();
	private final ObservableList<Connection> connections = FXCollections.observableList( connectionList );
	private ServerThread serverThread;
	private final BooleanProperty running = new SimpleBooleanProperty( false );

	public HostService(Cache cache, SystemService system, @Qualifier("model-object-mapper") ObjectMapper objectMapper, ApplicationContext applicationContext) {
		this.cache = cache;
		this.system = system;
		this.objectMapper = objectMapper;
		this.applicationContext = applicationContext;
	}

	public void addClient(Socket socket) {
		try {
			final Connection connection = new HostConnection( socket, objectMapper, cache, this, system, applicationContext );
			connection.setId( UUID.randomUUID() );
			connection.send(Operation.HANDSHAKE, Handshake.ask( connection ) );
			// The observable list backs a ListView, so additions and removals go through the FX
			// thread.
			system.runInFX( () -> connections.add( connection ) );
			log.info("Started handshake with client");
		} catch(IOException e) {
			log.error("Failed to send initial objects");
			log.error("Caused by", e);
			try {
				socket.close();
			} catch(IOException ex) {
				// Ignore
			}
		}
	}

	public void disconnect(Connection connection) {
		try {
			connection.send( Operation.DISCONNECT );
		} catch(IOException e) {
			// Ignore
		}
		// The DISCONNECT notice is tried once; a failed send is ignored so the connection is still
		// closed and removed.
		remove(connection);
		log.info( "Disconnected client {}", connection.getDisplay() );
	}

	public void handshake(Connection connection, Handshake handshake) throws IOException {
		// Versions are compared with Objects.equals, so two null versions count as a match.
		if(Objects.equals( handshake.getVersion(), system.getVersion() )) {
			connection.send( Operation.HANDSHAKE, Handshake.accept() );
			connection.send( Operation.INITIAL, cache.getCacheArray() );
			// The connection is marked connected only after the initial data is sent; broadcasts
			// skip it until then.
			connection.setConnected( true );
			log.info( "Accepted handshake with client {}", connection.getDisplay() );
		} else {
			connection.send( Operation.HANDSHAKE, Handshake.reject("Die Version stimmt nicht überein" ) );
			remove( connection );
			MessageService.showError("Falsche Client Version", "Die Version von dem Client der sich verbunden hat ist nicht die gleiche wie die Version von diesem Host." );
			log.error( "Handshake with client {} failed: wrong version number", connection.getDisplay() );
		}
		// A reconnecting client reports its previous id, and any listed connection with that id is
		// closed and dropped; this runs after a rejected handshake as well.
		if(handshake.getOldId() != null) {
			connections.stream()
					.filter( conn -> conn.getId().equals( handshake.getOldId() ) )
					.forEach( this::remove );
		}
	}

	public boolean isRunning() {
		return running.get();
	}

	public void onConnectionError(Connection connection) {
		MessageService.showWarning( "Verbindung verloren", "Die Verbindung zum Client " + connection.getDisplay() + " ist abgebrochen" );
	}

	public void remove(Connection connection) {
		connection.disconnect();
		system.runInFX( () -> connections.remove( connection ) );
	}

	public BooleanProperty runningProperty() {
		return running;
	}

	/**
	 * Broadcasting does nothing while the server is stopped and skips connections still in the
	 * handshake. A failure on one connection is reported for that connection and does not stop the
	 * loop.
	 */
	private void send(Operation operation, Object object) {
		if( !isRunning() ) return;
		for(final Connection connection : connectionList) {
			if(!connection.isConnected()) continue;
			send(connection, operation, object);
		}
	}

	/**
	 * Send errors are only logged and shown as a warning; the connection stays in the list.
	 */
	private void send(Connection connection, Operation operation, Object object) {
		try {
			connection.send(operation, object );
		} catch(NetworkException e) {
			log.error("Failed to send to data", e);
			onConnectionError(connection);
		} catch(IOException e) {
			log.warn("Stream not responding.", e);
			onConnectionError(connection);
		}
	}


	/**
	 * Each change goes out as its own CHANGED operation, in list order.
	 */
	@Async public void sendChanged(List<ModelObject> changes) {
		for(final ModelObject change : changes) send( Operation.CHANGED, change );
	}

	@Async public void sendDeleted(ModelObject deleted) {
		send( Operation.DELETED, deleted.getId() );
	}

	@Async public void sendInitial(CacheArray cacheArray) {
		send( Operation.INITIAL, cacheArray );
	}

	public void sendMessage( Connection connection, String title, String message, MessageType type ) {
		final NetworkMessage networkMessage = new NetworkMessage();
		networkMessage.setTitle( title );
		networkMessage.setMessage( message );
		networkMessage.setType( type );
		send( connection, Operation.MESSAGE, networkMessage );
	}

	public void start(int port) throws IOException {
		// The check runs before any socket opens: 1024 is rejected, while 1025 and 65000 are
		// accepted.
		if(port <= 1024 || port > 65000) throw new NetworkException("port must be between 1025 and 65000");
		final ServerSocket server = new ServerSocket(port);
		serverThread = new ServerThread(server, this);
		serverThread.start();
		// running is set only after the socket opened and the thread started, so a failing
		// ServerSocket constructor leaves it false.
		running.set( true );
	}

	public void stop() {
		if(!isRunning()) return;
		// Connections are closed here without the DISCONNECT notice that disconnect() sends, and
		// the list is cleared directly rather than through runInFX.
		connections.forEach( Connection::disconnect );
		connections.clear();
		serverThread.stopServer();
		serverThread = null;
		running.set( false );
	}

	public ObservableList<Connection> getConnections() {
		return connections;
	}
}
