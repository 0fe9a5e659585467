package com.eltevik.autoursys;

import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.view.SplashScreen;

import java.io.IOException;
import java.nio.file.Files;

import javafx.application.Application;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Spring Boot application class and launcher: prepares the app folder, then starts AuTourSysMain
 * behind the SplashScreen preloader.
 */
@SpringBootApplication
public class Main {

	public static void main(String[] args) throws IOException {
		// Nothing else creates ~/.pointt, and lockInstance and the log file need it.
		Files.createDirectories(SystemService.LOG_FILE.getParent());
		// Spring would switch AWT to headless, but the "already running" message is a Swing dialog.
		System.setProperty("java.awt.headless", "false");
		// Must be set before launch, which reads it to show the SplashScreen preloader until
		// AuTourSysMain is ready.
		System.setProperty("javafx.preloader", SplashScreen.class.getName());
		Application.launch(AuTourSysMain.class, args);
	}
}
