/*
 * Tests the network layer over loopback in three ways: the host service serving a client built
 * from the program's own Connection, a client service answering a bare server socket that writes
 * and reads frames by hand, and a client that forwards a finished game to that socket as a service
 * call. The recording client puts every handshake, cache array, changed object, deleted id,
 * message, service call, error and disconnect into one static queue, and next() takes the first
 * item of the wanted type from it. A frame, as the hand-written side reads and writes it, is the
 * operation ordinal, one class-index byte, a four-byte length and the JSON body from the
 * model-object mapper.
 */
package com.eltevik.autoursys.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameEntryType;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.main.MainFrame;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.KoModuleService;
import com.eltevik.autoursys.network.client.ClientService;
import com.eltevik.autoursys.network.client.NetworkLockScreen;
import com.eltevik.autoursys.network.host.HostService;
import com.eltevik.autoursys.network.protocoll.Connection;
import com.eltevik.autoursys.network.protocoll.Handshake;
import com.eltevik.autoursys.network.protocoll.HandshakeStage;
import com.eltevik.autoursys.network.protocoll.NetworkMessage;
import com.eltevik.autoursys.network.protocoll.Operation;
import com.eltevik.autoursys.network.protocoll.ServiceCall;
import com.eltevik.autoursys.network.protocoll.ServiceParameter;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.CacheArray;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.tournament.TournamentService;
import com.eltevik.autoursys.view.messages.MessageType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Button;

import net.rgielen.fxweaver.core.FxWeaver;

import org.junit.jupiter.api.Test;

/**
 * Host and client over loopback. All tests share one cache, so the host is checked against a client
 * of the program's own Connection/Protocoll that records what arrives, and the client service
 * against a bare server socket.
 */
class NetworkTest extends AppTestBase {

	/**
	 * Unbounded, so add never blocks the recording callbacks. Being static, it outlives a single
	 * test and is shared by every client made here.
	 */
	private static final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

	/**
	 * Connects to the given loopback port with the shared model-object mapper, cache and system
	 * service. Every overridden callback records its argument in the queue instead of acting on
	 * it.
	 */
	private static Connection client(int port) throws IOException {
		ObjectMapper mapper = context.getBean("model-object-mapper", ObjectMapper.class);
		return new Connection(new Socket("127.0.0.1", port), mapper, bean(Cache.class), bean(SystemService.class)) {
			@Override
			protected void handshake(Handshake handshake) throws IOException {
				// Only an asking handshake is answered. Without the answer the host would not go
				// on to send its accepted handshake and the cache array that hostServesClient
				// waits for.
				if (handshake.isAsk()) send(Operation.HANDSHAKE, Handshake.answer(this, bean(SystemService.class)));
				received.add(handshake);
			}
			@Override
			protected void initialize(CacheArray cacheArray) { received.add(cacheArray); }
			@Override
			protected void changed(ModelObject object) { received.add(object); }
			@Override
			protected void deleted(UUID id) { received.add(id); }
			@Override
			public void message(NetworkMessage message) { received.add(message); }
			@Override
			protected void serviceCall(ServiceCall serviceCall) { received.add(serviceCall); }
			@Override
			protected void connectionError() { received.add("error"); }
			@Override
			public void disconnect() {
				// Recorded before the real disconnect runs, so the test also sees a disconnect the
				// host starts. The finally block's own call records one more.
				received.add(Operation.DISCONNECT);
				super.disconnect();
			}
		};
	}

	/**
	 * Each poll waits up to ten seconds. Items of other types are thrown away while searching, so
	 * a Player that arrives while a UUID is awaited is lost. The error is raised once a poll times
	 * out empty.
	 */
	private static <T> T next(Class<T> type) throws InterruptedException {
		for (Object item; (item = received.poll(10, TimeUnit.SECONDS)) != null; ) {
			if (type.isInstance(item)) return type.cast(item);
		}
		throw new AssertionError("nothing of type " + type.getSimpleName() + " received");
	}

	private static void call(Connection client, Class<?> service, String function, Object... parameters) throws IOException {
		ServiceParameter[] wrapped = new ServiceParameter[parameters.length];
		// Each argument is wrapped in its own ServiceParameter. No arguments give an empty array.
		for (int i = 0; i < parameters.length; i++) wrapped[i] = new ServiceParameter(parameters[i]);
		client.send(Operation.SERVICE_CALL, new ServiceCall(service, function, wrapped));
	}

	@Test
	void hostServesClient() throws Exception {
		HostService host = bean(HostService.class);
		PlayerService players = bean(PlayerService.class);
		// The player is made before the host starts, so it must already be in the first CacheArray
		// the client gets.
		Player before = onFx(() -> {
			bean(TournamentService.class).create("Netzwerk", "");
			return players.createPlayer("Vor", "Dem Start");
		});
		KoModule module = onFx(() -> bean(Cache.class).create(KoModule.class));
		int port;
		// Port 0 lets the system pick a free port. The socket is closed at once so the host can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		host.start(port);
		Connection client = client(port);
		try {
			assertTrue(next(Handshake.class).isAsk());
			assertTrue(next(Handshake.class).isAccepted());
			assertTrue(next(CacheArray.class).getObjects().contains(before));

			// A player created while connected reaches the client as a changed object. Deleting it
			// then sends only its id.
			Player added = onFx(() -> players.createPlayer("Live", "Am Host"));
			assertEquals(added, next(Player.class));
			onFx(() -> { players.delete(added); return null; });
			assertEquals(added.getId(), next(UUID.class));

			// the second call fails on the host (size 0) and comes back as a message after the first ran
			call(client, KoModuleService.class, "createEntrySlots", module, 4);
			call(client, KoModuleService.class, "createEntrySlots", module, 0);
			assertEquals(MessageType.ERROR, next(NetworkMessage.class).getType());
			// The first round only exists if the call with size 4 ran on the host before the
			// failing one.
			assertNotNull(module.getFirstRound());
			// a public method that is no host call is refused: the server keeps running
			call(client, HostService.class, "stop");
			assertEquals(MessageType.ERROR, next(NetworkMessage.class).getType());
			assertTrue(host.isRunning());

			// The host's own Connection object for this client, read on the FX thread.
			Connection atHost = onFx(() -> host.getConnections().getFirst());
			onFx(() -> { host.disconnect(atHost); return null; });
			assertEquals(Operation.DISCONNECT, next(Operation.class));
			// After the host disconnects the client, its list of connections must be empty again.
			assertTrue(onFx(() -> host.getConnections().isEmpty()));
		} finally {
			client.disconnect();
			host.stop();
		}
	}

	@Test
	void clientDisconnectsAndShowsLockScreenOnError() throws Exception {
		ClientService clientService = bean(ClientService.class);
		onFx(() -> bean(FxWeaver.class).loadView(MainFrame.class, ResourceBundle.getBundle("lang/help")));
		Node lockScreen = bean(NetworkLockScreen.class).getNode();
		try (ServerSocket server = new ServerSocket(0)) {
			// own disconnect: the host gets the notice, then the closed stream, and no error follows
			clientService.connectToServer("127.0.0.1", server.getLocalPort(), null);
			try (Socket host = server.accept()) {
				host.setSoTimeout(5000);
				// the ask's size bytes arrive in two segments; the client still reads the whole frame and answers
				Handshake ask = new Handshake();
				ask.setStage(HandshakeStage.ASK);
				ObjectMapper mapper = context.getBean("model-object-mapper", ObjectMapper.class);
				byte[] data = mapper.writeValueAsBytes(ask);
				OutputStream out = host.getOutputStream();
				// Operation ordinal, class index 2, then the upper two bytes of the four-byte
				// length, both 0. After 300 ms the short supplies the lower two bytes: a 40-byte
				// body gives length bytes 0, 0, 0, 40.
				out.write(new byte[] {(byte) Operation.HANDSHAKE.ordinal(), 2, 0, 0}); // 2: Handshake's class index
				out.flush();
				Thread.sleep(300);
				out.write(ByteBuffer.allocate(2 + data.length).putShort((short) data.length).put(data).array());
				DataInputStream in = new DataInputStream(host.getInputStream());
				assertEquals(Operation.HANDSHAKE.ordinal(), in.read());
				// Skips the class-index byte.
				in.read();
				assertTrue(mapper.readValue(in.readNBytes(in.readInt()), Handshake.class).isAnswer());
				// views are built on the client itself, not forwarded to the host
				assertNotNull(onFx(() -> {
					KoModule module = bean(Cache.class).create(KoModule.class);
					module.setPhase(bean(Cache.class).create(Phase.class));
					return bean(KoModuleService.class).createNode(module, true);
				}));
				onFx(() -> { clientService.disconnect(); return null; });
				// The host reads the DISCONNECT ordinal, then -1 because the client closed the
				// stream.
				assertEquals(Operation.DISCONNECT.ordinal(), in.read());
				assertEquals(-1, in.read());
			}
			assertFalse(onFx(() -> clientService.isConnected() || lockScreen.isVisible()));

			// the host goes away: the lock screen shows, its disconnect ends the client
			clientService.connectToServer("127.0.0.1", server.getLocalPort(), null);
			// Accepting and closing at once gives the client a closed stream instead of a
			// handshake.
			server.accept().close();
			// Polls up to 100 times at 50 ms, so it waits at most about five seconds for the lock
			// screen.
			for (int i = 0; i < 100 && !onFx(lockScreen::isVisible); i++) Thread.sleep(50);
			assertTrue(onFx(lockScreen::isVisible));
			// The lock screen's button is found by its text "Trennen".
			onFx(() -> { lockScreen.lookupAll(".button").stream().map(Button.class::cast)
					.filter(button -> button.getText().equals("Trennen")).findFirst().orElseThrow().fire(); return null; });
			assertFalse(onFx(() -> clientService.isConnected() || lockScreen.isVisible()));
		} finally {
			if (clientService.isConnected()) clientService.getConnection().disconnect();
			// Leaves the game caller disabled for later tests in the same context.
			onFx(() -> { bean(GameCaller.class).setEnabled(false); return null; });
		}
	}

	@Test
	void walkoverOnClientIsBuiltThereAndFinishedOnHost() throws Exception {
		ClientService clientService = bean(ClientService.class);
		GameService games = bean(GameService.class);
		try (ServerSocket server = new ServerSocket(0)) {
			clientService.connectToServer("127.0.0.1", server.getLocalPort(), null);
			try (Socket host = server.accept()) {
				host.setSoTimeout(5000);
				Game game = onFx(() -> {
					Game created = bean(Cache.class).create(Game.class);
					created.setModule(bean(Cache.class).create(KoModule.class));
					return created;
				});
				// A host walkover is built on the client and must be valid before finishGame is
				// called.
				GameResult walkover = games.setWinByDefault(game, GameEntryType.HOST);
				assertTrue(walkover.isValid());
				games.finishGame(game, walkover);
				DataInputStream in = new DataInputStream(host.getInputStream());
				// The bare socket gets the finish as a SERVICE_CALL frame, not the finished game
				// itself.
				assertEquals(Operation.SERVICE_CALL.ordinal(), in.read());
				in.read();
				ServiceCall call = context.getBean("model-object-mapper", ObjectMapper.class)
						.readValue(in.readNBytes(in.readInt()), ServiceCall.class);
				assertEquals("finishGame", call.getFunction());
			}
		} finally {
			if (clientService.isConnected()) clientService.getConnection().disconnect();
		}
	}
}
