/*
 * Tests the external display. The settings frame opens a window with the information pane in the
 * centre and the self checkout on the right. Selecting a competition shows its phases, and closing
 * the window closes the checkout. Then the self checkout scans a running game, refuses a result
 * for the guest and saves one for the host. A test tournament is built once for the class through
 * DevService.
 */
package com.eltevik.autoursys.peripherals.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.misc.DevService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.display.info.ExternalInfoPane;
import com.eltevik.autoursys.peripherals.display.info.PhaseInfoView;
import com.eltevik.autoursys.peripherals.display.selfcheckout.CheckoutStep;
import com.eltevik.autoursys.peripherals.display.selfcheckout.SelfCheckoutLockScreen;
import com.eltevik.autoursys.peripherals.display.selfcheckout.SelfCheckoutPane;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExternalDisplayTest extends AppTestBase {

	@BeforeAll
	static void testTournament() throws Exception {
		// The second test looks up the "Einzel Gruppe" competition in the cache built here.
		onFx(() -> { bean(DevService.class).createTestFile(); return null; });
	}

	@SuppressWarnings("unchecked")
	@Test
	void displayShowsChosenPanesAndClosesByItsWindow() throws Exception {
		Parent settings = onFx(() -> bean(ExternalSettingFrame.class).getNode());
		Node info = onFx(() -> bean(ExternalInfoPane.class).getNode());
		Node checkout = onFx(() -> bean(SelfCheckoutPane.class).getNode());
		Window window = onFx(() -> {
			// the combo boxes fire their action through their skins
			new Scene(settings).getRoot().applyCss();
			((ComboBox<ExternalPane>) settings.lookup("#centerPaneCB")).setValue(ExternalPane.INFORMATIONS);
			((ComboBox<ExternalPane>) settings.lookup("#rightPaneCB")).setValue(ExternalPane.SELF_CHECKOUT);
			((Button) settings.lookup("#showBtn")).fire();
			// The shown window is reached through the checkout node's scene.
			return checkout.getScene().getWindow();
		});
		BorderPane content = (BorderPane) window.getScene().getRoot();
		assertEquals(info, content.getCenter());
		assertEquals(checkout, content.getRight());
		// The open property is true while the display shows the checkout.
		assertTrue(bean(SelfCheckoutPane.class).openProperty().get());
		// while the checkout waits, clicks pass the lock screen to the main window
		assertFalse(onFx(() -> bean(SelfCheckoutLockScreen.class).getNode().isPickOnBounds()));
		// F2: a competition's phases are shown read-only
		Pane phases = onFx(() -> {
			((ListView<Competition>) info.lookup("#compListView")).getSelectionModel().select(0);
			return (Pane) info.lookup("#phasesPane");
		});
		// The first child of the phases pane must be a PhaseInfoView.
		assertTrue(phases.getChildren().get(0) instanceof PhaseInfoView);
		// A close request on the window hides it and sets the checkout's open property back to
		// false.
		onFx(() -> { window.fireEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST)); return null; });
		assertFalse(window.isShowing());
		assertFalse(bean(SelfCheckoutPane.class).openProperty().get());
	}

	@Test
	void selfCheckoutFinishesRunningGame() throws Exception {
		Game game = onFx(() -> {
			// Starts the competition, draws, accepts and starts its phase, then lets the game
			// caller start games once and disables it again, so that one game is running.
			Competition group = bean(Cache.class).getCompetitions().stream().filter(c -> c.getName().equals("Einzel Gruppe")).findFirst().get();
			Phase phase = group.getStartPhase();
			bean(CompetitionService.class).start(group);
			bean(PhaseService.class).draw(phase);
			bean(PhaseService.class).accept(phase);
			bean(PhaseService.class).start(phase);
			bean(GameCaller.class).setEnabled(true);
			bean(GameCaller.class).startGames();
			bean(GameCaller.class).setEnabled(false);
			return bean(Cache.class).getGames().stream().filter(Game::isRunning).findFirst().get();
		});
		SelfCheckoutPane selfCheckout = bean(SelfCheckoutPane.class);
		Node node = onFx(selfCheckout::getNode);
		GridPane sets = (GridPane) node.lookup("#setsPane");
		// The scanned code is the game's UUID without dashes.
		String id = game.getId().toString().replace("-", "");
		// Guest first, then host: the same scores are refused for the guest and saved for the
		// host.
		for (String winner : new String[] { "#guestWinnerBtn", "#hostWinnerBtn" }) {
			int rows = onFx(() -> {
				selfCheckout.setStep(CheckoutStep.SCAN);
				// An unknown code leaves the checkout in the SCAN step.
				selfCheckout.scan("kein Spiel");
				assertEquals(CheckoutStep.SCAN, selfCheckout.stepProperty().get());
				selfCheckout.scan(id);
				((Button) node.lookup(winner)).fire();
				// the keypad writes nowhere before a set field has had the focus
				node.lookupAll(".button").stream().map(Button.class::cast).filter(b -> b.getText().equals("1")).findFirst().orElseThrow().fire();
				// Each set row takes three children, with the text fields at i*3+1 and i*3+2. For
				// three sets to win, the fields are 1, 2, 4, 5, 7 and 8, each set 11:5.
				for (int i = 0; i < game.getModule().getGameTo(); i++) {
					((TextField) sets.getChildren().get(i * 3 + 1)).setText("11");
					((TextField) sets.getChildren().get(i * 3 + 2)).setText("5");
				}
				// The shown row count is read before saving.
				int shown = sets.getChildren().size() / 3;
				node.lookupAll(".button").stream().filter(b -> ((Button) b).getText().equals("Ergebnis speichern")).forEach(b -> ((Button) b).fire());
				return shown;
			});
			// the rows of the refused guest checkout are not kept
			assertEquals(game.getModule().getBestOf(), rows);
		}
		// sets won by the host are refused for the guest, then saved for the host
		assertEquals(GameState.FINISHED, game.getState());
		assertTrue(game.getResult().isHostWinner());
		assertEquals(CheckoutStep.DONE, selfCheckout.stepProperty().get());
	}
}
