package com.eltevik.autoursys;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;

import net.rgielen.fxweaver.core.FxWeaver;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Loads every view of the program through FxWeaver in the program's Spring context, with the
 * bundle the frames and dialogs use. Each controller is a new instance built by that context, so
 * the singletons the other tests use are not initialised twice.
 */
class ViewsTest extends AppTestBase {

	@Test
	void everyViewLoads() throws Exception {
		Resource[] views = new PathMatchingResourcePatternResolver().getResources("classpath*:com/eltevik/autoursys/**/*.fxml");
		for (Resource view : views) {
			String path = view.getURL().getPath();
			// Example: .../com/eltevik/autoursys/main/MainFrame.fxml gives
			// com.eltevik.autoursys.main.MainFrame. Each FXML must therefore lie beside a class of
			// the same name.
			String className = path.substring(path.lastIndexOf("com/eltevik/"), path.length() - ".fxml".length()).replace('/', '.');
			Class<?> controller = Class.forName(className);
			// A new weaver per view whose factory creates beans instead of fetching them, so no
			// shared singleton controller is reused or initialised again.
			FxWeaver weaver = new FxWeaver(type -> context.getAutowireCapableBeanFactory().createBean(type), () -> { });
			Object root = onFx(() -> {
				try {
					// SplashScreen is loaded with plain FXMLLoader, without the Spring controller
					// factory.
					return controller.getSimpleName().equals("SplashScreen") ? FXMLLoader.load(view.getURL())
							: weaver.loadView(controller, ResourceBundle.getBundle("lang/help"));
				} catch (Exception e) {
					// Names the failing view, so a loader error points at its FXML.
					throw new AssertionError("View " + className + " does not load", e);
				}
			});
			assertNotNull(root, className);
		}
	}
}
