package com.eltevik.autoursys;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.misc.ServiceInitalizable;

import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts JavaFX and the program's Spring context once per test run, the way Main and
 * AuTourSysMain.init do (user.home points into target/, see the surefire configuration).
 */
public abstract class AppTestBase {

	protected static ConfigurableApplicationContext context;

	@BeforeAll
	static void startApplication() throws Exception {
		// The context is static: the first test class starts everything, and later classes in the
		// same JVM reuse it.
		if (context != null) {
			return;
		}
		// Same as in Main: the log file and instance lock need this folder.
		Files.createDirectories(SystemService.LOG_FILE.getParent());
		// Starts the toolkit without an Application. It may run only once per JVM, hence the guard
		// above.
		Platform.startup(() -> { });
		// Keeps JavaFX running when a test closes its last window.
		Platform.setImplicitExit(false);
		// no shutdown hook: closing FxWeaver during JVM exit waits on JavaFX forever
		context = new SpringApplicationBuilder().lazyInitialization(true).registerShutdownHook(false).sources(Main.class).run();
		List<ServiceInitalizable> services = new ArrayList<>(context.getBeansOfType(ServiceInitalizable.class).values());
		// Lower initPrio runs first; services without a priority run last.
		services.sort(Comparator.comparing(ServiceInitalizable::initPrio, Comparator.nullsLast(Comparator.naturalOrder())));
		for (ServiceInitalizable service : services) {
			service.initialize();
		}
	}

	protected static <T> T bean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	/** Runs the call on the JavaFX thread and waits for its result. */
	protected static <T> T onFx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		// The wait is bounded, so a blocked FX thread fails the test instead of hanging it.
		return task.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Answers the next dialog (confirmation or alert) that opens, by pressing its button of the
	 * given type; call it before the action that shows the dialog.
	 */
	protected static void answerNextDialog(ButtonType answer) {
		// Runs on its own thread because the action that opens the dialog does not return until
		// the dialog is answered.
		Thread answering = new Thread(() -> {
			// Polls every 50 ms for about 10 seconds, then gives up silently when no dialog has
			// appeared.
			for (int i = 0; i < 200; i++) {
				try {
					Thread.sleep(50);
					// Takes the first open window whose root is a DialogPane. If that dialog lacks
					// the button, the lookup fails and the thread ends.
					if (onFx(() -> Window.getWindows().stream()
							.filter(window -> window.getScene() != null && window.getScene().getRoot() instanceof DialogPane)
							.map(window -> (Button) ((DialogPane) window.getScene().getRoot()).lookupButton(answer))
							.findFirst().map(button -> { button.fire(); return true; }).orElse(false))) {
						return;
					}
				} catch (Exception e) {
					return;
				}
			}
		});
		// Daemon, so a thread still polling does not keep the JVM alive.
		answering.setDaemon(true);
		answering.start();
	}

	/**
	 * On the FX thread: starts the competition and plays it to the end as the game caller and the
	 * game dialog do. Drawn phases are accepted and started; each waiting game runs and its host
	 * wins 11:7, after losing the first set 5:11 if asked to.
	 */
	protected static void playToTheEnd(Competition competition, boolean hostLosesFirstSet) throws Exception {
		PhaseService phaseService = bean(PhaseService.class);
		bean(CompetitionService.class).start(competition);
		phaseService.draw(competition.getStartPhase());
		// Each round accepts and starts phases that have just been drawn, so later phases join
		// once their draw happens.
		while (!competition.isFinished()) {
			for (Phase phase : competition.getPhases()) {
				if (phase.getState() == PhaseState.DRAWN) {
					phaseService.accept(phase);
					phaseService.start(phase);
				}
			}
			// Throws when no game is waiting but the competition is unfinished, which ends the
			// test instead of looping.
			Game game = competition.getGames().stream().filter(Game::isWaiting).findFirst().orElseThrow();
			game.setStarted(LocalDateTime.now());
			game.changeState(GameState.RUNNING);
			GameResult result = bean(GameService.class).createGameResult(game);
			if (hostLosesFirstSet) {
				result.addSet(5, 11);
			}
			// Adds 11:7 sets until the result counts as valid, however many won sets that takes.
			while (!result.isValid()) {
				result.addSet(11, 7);
			}
			bean(GameService.class).finishGame(game, result);
		}
	}
}
