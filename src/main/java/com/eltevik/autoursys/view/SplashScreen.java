/*
 * Preloader that shows an undecorated window with a progress bar while the main application loads.
 * start builds the scene from SplashScreen.fxml, keeps the progress bar found by its id, and shows
 * the stage. Progress notifications move the bar, and the window hides just before the application
 * starts.
 */
package com.eltevik.autoursys.view;

import java.util.Objects;

import javafx.application.Preloader;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SplashScreen extends Preloader {

    private Stage splashScreen;
    private ProgressBar loadProgress;

    private Scene createScene() throws Exception {
        Pane root = FXMLLoader.load(Objects.requireNonNull(getClass().getResource("SplashScreen.fxml")));
        Scene scene = new Scene(root);
        scene.getStylesheets().add("styles/mainStyles.css");
        scene.getStylesheets().add("styles/splashScreen.css");
        // lookup matches the CSS id. The cast fails if that node is not a ProgressBar, and a
        // missing node leaves the field null for later notifications.
        loadProgress = (ProgressBar) scene.lookup("#loadProgress");
        return scene;
    }

    @Override
    public void handleApplicationNotification(PreloaderNotification notification) {
        // Notifications of any other type are ignored.
        if (notification instanceof ProgressNotification) {
            loadProgress.setProgress(((ProgressNotification) notification).getProgress());
        }
    }

    @Override
    public void handleStateChangeNotification(StateChangeNotification stateChangeNotification) {
        // BEFORE_START comes right before the application's start method runs, so the splash
        // disappears as the main window is about to be built.
        if (stateChangeNotification.getType() == StateChangeNotification.Type.BEFORE_START) {
            splashScreen.hide();
        }
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        splashScreen = primaryStage;
        splashScreen.getIcons().add(new Image(Objects.requireNonNull(getClass().getClassLoader().getResourceAsStream("images/icon.png"))));
        splashScreen.setScene(createScene());
        // The style is set before show, since a stage's style cannot be changed once it has been
        // shown.
        splashScreen.initStyle(StageStyle.UNDECORATED);
        splashScreen.show();
    }
}
