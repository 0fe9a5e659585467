/*
 * Dialog that lists, for one player, each competition the player is in, each as a titled section
 * with a placement text and a copy button. show(player) opens the dialog, and setPlayer then asks
 * PlayerService for the competitions and builds the sections. getText picks the message:
 * unfinished competition, no entry, a computed place, or no place yet.
 */
package com.eltevik.autoursys.player;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.view.AbstractDialog;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PlayerPlacesDialog extends AbstractDialog {

	@Autowired
	@Lazy
	private CompetitionService competitionService;

	@Autowired
	@Lazy
	private PlayerService playerService;

	@FXML
	private Pane placesPane;

	@FXML
	public void close() {
		closeDialog(placesPane);
	}

	private void copy(final String text) {
		final Clipboard clipboard = Clipboard.getSystemClipboard();
		final ClipboardContent content = new ClipboardContent();
		content.putString(text);
		clipboard.setContent(content);
		MessageService.showInfo("Kopiert", "Text kopiert");
	}

	private String getText(final Competition competition, final Player player) {
		if (!competition.isFinished()) {
			return "Turnier noch nicht beendet";
		}
		// Takes the first phase entry that contains the player; if there is none, the null result
		// selects the not-participated message below.
		final Entry entry = competition.getPhaseEntries().stream()
				.filter(pe -> pe.contains(player))
				.findFirst()
				.orElse(null);
		if (entry == null) {
			return "Nicht am Turnier teilgenommen";
		}
		final Integer place = competitionService.getPlace(competition, entry);
		if (place != null) {
			// Builds five lines: the player name, "erreichte in", the competition name, "den", and
			// the place. For example, place 3 ends the text with "3. Platz".
			String text = "";
			text += player.getName() + "\n";
			text += "erreichte in\n";
			text += competition.getName() + "\n";
			text += "den\n";
			text += place + ". Platz";
			return text;
		}
		return "Noch kein Platz ermittelbar";
	}

	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
	}

	private void setPlayer(final Player player) {
		final List<Competition> playerCompetitions = playerService.getCompetitions(player);
		// Clears earlier sections so that reopening the dialog for another player does not stack
		// the old ones.
		placesPane.getChildren().clear();
		for (final Competition competition : playerCompetitions) {
			final TitledPane tPane = new TitledPane();
			tPane.setText(competition.getName());
			placesPane.getChildren().add(tPane);
			final VBox pane = new VBox();
			pane.setSpacing(5);
			tPane.setContent(pane);
			final Label lab = new Label(getText(competition, player));
			lab.setWrapText(true);
			pane.getChildren().add(lab);
			final Button copyBtn = new Button("Kopieren");
			// Reads the label text at click time, so the clipboard gets exactly the shown message,
			// including the status texts.
			copyBtn.setOnAction(event -> copy(lab.getText()));
			pane.getChildren().add(copyBtn);
		}
	}

	public void show(final Player player) {
		super.show();
		setPlayer(player);
	}

	@Override
	public void show() {
		// Delegates with no player, so the sections are rebuilt for a null player.
		show(null);
	}
}
