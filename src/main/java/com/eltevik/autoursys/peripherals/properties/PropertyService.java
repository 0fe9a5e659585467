/*
 * Keeps the program's settings in memory by layering values read from a user file over defaults
 * bundled on the classpath. initialize must run before any getter or setter, because it creates
 * the Properties object they all use. Typed getters parse the stored strings. Every setter ends in
 * the String/String setter, which changes the in-memory value and then rewrites the whole user
 * file.
 */
package com.eltevik.autoursys.peripherals.properties;

import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PropertyService implements ServiceInitalizable {
	
	private static final Logger log = LoggerFactory.getLogger(PropertyService.class);
	
	private static final String DEF_PROP_FILENAME = "default.properties";
	private static final Path USER_PROP_PATH = SystemService.APP_PATH.resolve("user.properties");
	
	private Properties properties;
	
	public boolean getBooleanProperty(PropKeys key) {
		return getBooleanProperty(key.toKey());
	}
	/**
	 * A missing key gives false, and so does any text other than "true" in any letter case.
	 */
	public boolean getBooleanProperty(String key) {
		String value = getProperty(key);
		if (value == null) return false;
		return Boolean.parseBoolean(value);
	}
	
	public int getIntProperty(PropKeys key) {
		String value = getProperty(key);
		// A missing key gives 0; a value that is not a whole number makes parseInt throw
		// NumberFormatException.
		if (value == null) return 0;		
		return Integer.parseInt(value);
	}
	
	public Path getPathProperty(String key) {
		String strPath = getProperty(key);
		return strPath != null ? Paths.get(strPath) : null;
	}
	
	public String getProperty(PropKeys key) {
		return getProperty(key.toKey());
	}
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
	
	@Override
	public Integer initPrio() {
		return 1;
	}

	@Override
	public void initialize() throws Exception {
    	
        Properties defaultProperties = new Properties();
        // requireNonNull makes a missing bundled defaults file fail initialization with a
        // NullPointerException instead of silently starting with no defaults.
        try(InputStream defaults = Objects.requireNonNull(PropertyService.class.getClassLoader().getResourceAsStream(DEF_PROP_FILENAME))) {
            defaultProperties.load(defaults);
        }
        log.info("Default properties loaded");

        // Defaults sit behind the user values, so a lookup falls back to them when the user file
        // has no entry; store writes only this object's own entries, so the defaults never get
        // copied into the user file.
        properties = new Properties(defaultProperties);
		
		if (Files.exists(USER_PROP_PATH)) {
            try(InputStream input = Files.newInputStream(USER_PROP_PATH)) {            	           	
                properties.load(input);
                log.info("User properties loaded");
            }
		} else {
			log.info("No user properties to load");
		}
	}

	/**
	 * A failed write is not passed to the caller: it shows an error dialog and logs, and the
	 * in-memory value stays changed.
	 */
	private void saveProperties() {
        try (OutputStream output = Files.newOutputStream(USER_PROP_PATH)) {

        	String comment = "Atomatically generated for pointt tournament. Manual changes will be overwritten.";
            
            properties.store(output, comment);
            log.info("Properties saved");

        } catch (IOException e) {
            MessageService.showError("Kritischer Fehler", "Eigenschaften des Programms konnten nicht gespeichert werden. Fortfahren auf eigene Gefahr!\nFehlermeldung: " + e.getLocalizedMessage());
        	log.error("Failed to save Properties");
        	log.error("Caused by", e);
		}
    }
	
	public void setProperty(PropKeys key, boolean value) {
		setProperty(key.toKey(), value);
	}
	public void setProperty(PropKeys key, int value) {
		setProperty(key, String.valueOf(value));
	}
	public void setProperty(PropKeys key, String value) {
		setProperty(key.toKey(), value);
	}
	public void setProperty(String key, boolean value) {
		setProperty(key, String.valueOf(value));
	}
	public void setProperty(String key, Path value) {
		setProperty(key, value != null ? value.toString() : null);
	}
	public void setProperty(String key, String value) {
		if (value == null) {
			// Removing deletes only the user entry, so a bundled default for the same key becomes
			// visible again through getProperty.
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		// Every single change rewrites the file, so setting several values costs one write each.
		saveProperties();
	}
}
