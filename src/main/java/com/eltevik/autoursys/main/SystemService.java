/*
 * Application-wide services: a confirmed shutdown, a single-instance lock on a file in the user's
 * .pointt folder, access to the log file and help texts, and the build version read from jar
 * manifests. Shutdown depends on the network role: when not connected as a client it saves the
 * cache, closes the tournament and stops hosting, while a client only disconnects; both paths then
 * release the lock and exit JavaFX. The open lockChannel is the shared state that holds the lock
 * between lockInstance and releaseInstance.
 */
package com.eltevik.autoursys.main;

import com.eltevik.autoursys.misc.RunningInstanceException;
import com.eltevik.autoursys.network.client.ClientService;
import com.eltevik.autoursys.network.host.HostService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.tournament.TournamentService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.format.DateTimeFormatter;
import java.util.Enumeration;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class SystemService {

	private static final Logger log = LoggerFactory.getLogger(SystemService.class);

	public static final FileChooser.ExtensionFilter FILTER = new FileChooser.ExtensionFilter("poinTT Tournament Datei (*.ptt)", "*.ptt");

	public static final Path APP_PATH = Paths.get(System.getProperty("user.home"), ".pointt");

	public static final Path LOG_FILE = APP_PATH.resolve("logs").resolve("system.log");

	public static final Path LOCK_FILE = APP_PATH.resolve(".lock");

	public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

	public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	private final Cache cache;

	private final HostService hostService;

	private final TournamentService tournamentService;

	/**
	 * Loaded once from the lang/help bundle; getString throws MissingResourceException for an
	 * unknown key.
	 */
	private final ResourceBundle resourceBundle = ResourceBundle.getBundle("lang/help");

	/**
	 * Stays open while this instance runs; the file lock lives as long as this channel, and
	 * closing it in releaseInstance frees the lock.
	 */
	private FileChannel lockChannel;

	private final ClientService clientService;

	public void clearLogFile() throws IOException {
		// Truncated, not deleted: the logger keeps the file open and would go on writing into a
		// deleted file, so the log could not be read again until a restart.
		Files.write(LOG_FILE, new byte[0]);
	}

	/**
	 * The event is consumed in every case, so the window never closes by itself; the app ends only
	 * through Platform.exit after a confirmed, error-free shutdown, and if saving or closing
	 * throws, the lock is kept and the app stays open.
	 */
	public void closeApplication(final WindowEvent event) {
		Alert closeAlert = new Alert(Alert.AlertType.CONFIRMATION, "Willst du das Programm wirklich beenden?", ButtonType.YES, ButtonType.NO);
		closeAlert.setTitle("Beenden");
		Optional<ButtonType> result = closeAlert.showAndWait();
		// Anything but YES, including an empty result, leaves the app running.
		if (result.isPresent() && result.get().equals(ButtonType.YES)) {
			try {
				// Local data is saved, the tournament closed and hosting stopped only when not
				// connected as a client; a client just disconnects.
				if (!clientService.isConnected()) {
					cache.saveAll();
					tournamentService.closeCurrent();
					hostService.stop();
				} else {
					clientService.disconnect();
				}
				releaseInstance();
				Platform.exit();
			} catch (IOException e) {
				log.error("Failed to save tournament: {}", e.getMessage());
				log.error("Caused by ", e);
				MessageService.showError("Fehler beim Schließen", "Die Änderungen konnten beim schließen nicht gespeichert werden: " + e.getLocalizedMessage());
			}
		}
		if (event != null) {
			event.consume();
		}
	}

	public String getString(final String key) {
		return resourceBundle.getString(key);
	}

	/**
	 * Scans every manifest visible to the context class loader and returns the first
	 * poinTT-Tournament-Version value found, or null if none carries it.
	 */
	public String getVersion() {
		try {
			Enumeration<URL> resEnum = Thread.currentThread().getContextClassLoader().getResources("META-INF/MANIFEST.MF");
			while (resEnum.hasMoreElements()) {
				try {
					URL url = resEnum.nextElement();
					try (InputStream is = url.openStream()) {
						if (is != null) {
							Manifest manifest = new Manifest(is);
							Attributes mainAttribs = manifest.getMainAttributes();
							String version = mainAttribs.getValue("poinTT-Tournament-Version");
							if (version != null) {
								return version;
							}
						}
					}
				} catch (Exception e) {
					// Silently ignore unreadable manifests on the classpath
				}
			}
		} catch (IOException e1) {
			// No manifests available: treated as a development build
		}
		return null;
	}

	public boolean isDevelop() {
		// Calls getVersion each time, so every call rescans the manifests.
		return getVersion() == null;
	}

	/**
	 * tryLock returns null when another process holds the lock, which is reported as
	 * RunningInstanceException; the channel is kept in lockChannel so the lock stays held.
	 */
	public void lockInstance() throws IOException, RunningInstanceException {
		if (!Files.exists(LOCK_FILE)) {
			Files.createFile(LOCK_FILE);
		}
		// Opened for appending, which makes the channel writable as an exclusive lock requires,
		// without ever truncating or rewriting the file.
		lockChannel = FileChannel.open(LOCK_FILE, StandardOpenOption.APPEND);
		FileLock lock = lockChannel.tryLock();
		if (lock == null) {
			throw new RunningInstanceException();
		}
	}

	public String readLogFile() throws IOException {
		return Files.readString(LOG_FILE);
	}

	/**
	 * Does nothing if no channel was opened; a close failure is only logged so shutdown can go on.
	 */
	public void releaseInstance() {
		try {
			if (lockChannel != null) {
				lockChannel.close();
			}
		} catch (IOException e) {
			log.error("Failed to release instance");
			log.error("Caused by ", e);
		}
	}

	public void runInFX(final Runnable runnable) {
		// Queues the task on the JavaFX application thread and returns at once, so it may run
		// after the caller has moved on.
		Platform.runLater(runnable);
	}

	@Lazy
	public SystemService(final Cache cache,
						 final HostService hostService,
						 final TournamentService tournamentService,
						 final ClientService clientService) {
		this.cache = cache;
		this.hostService = hostService;
		this.tournamentService = tournamentService;
		this.clientService = clientService;
	}
}
