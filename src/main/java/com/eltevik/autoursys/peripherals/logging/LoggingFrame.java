/*
 * Displays the application log in a text area and lets the user clear it or copy it to the system
 * clipboard. The text is read from SystemService on initialize, each time the frame is shown and
 * after the file is cleared. Both copy actions go through copyToClipboard, which adds a version
 * header and shows a confirmation. I/O failures appear as MessageService dialogs and are not
 * rethrown.
 */
package com.eltevik.autoursys.peripherals.logging;

import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class LoggingFrame extends AbstractFrame {

  /**
   * Matches the 19-character timestamp prefix that copyTail parses from the start of each log
   * line.
   */
  private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  @Autowired
  @Lazy
  private SystemService systemService;

  @FXML
  private TextArea logArea;


  @FXML
  private void clearLog(){
    try {
      this.systemService.clearLogFile();
      // Reloads so the area shows the emptied file instead of stale text.
      readLog();
    } catch (IOException e) {
      MessageService.showError("Fehler","Fehler beim leeren der Datei: " + e.getLocalizedMessage());
    }
  }

  @FXML
  private void copyAll() {
    copyToClipboard(this.logArea.getText());
  }


  /**
   * Walks the text backwards one line at a time, prepending each line, and stops after adding the
   * first line stamped at or before 30 minutes ago, or at the first line. Short or unparsable
   * lines keep the previous date, so they never end the walk. For example, a line stamped 31
   * minutes ago is still copied, and then the loop ends.
   */
  @FXML
  private void copyTail() {
    String log = this.logArea.getText();
    StringBuilder toCopy = new StringBuilder();
    LocalDateTime logCutDate = LocalDateTime.now().minusMinutes(30);
    LocalDateTime logDate = null;
    while (logDate == null || logDate.isAfter(logCutDate)) {
      // With no newline left, lastIndexOf returns -1, so the whole remaining text is taken as the
      // line.
      String line = log.substring(log.lastIndexOf("\n")+1);
      toCopy.insert(0,"\n") .insert(0,line);
      // reached the first line of the log
      if (log.lastIndexOf("\n") < 0) {
        break;
      }
      log = log.substring(0,log.lastIndexOf("\n"));

      if (line.length() > 19) {
        try {
          logDate = LocalDateTime.parse(line.substring(0,19),FORMATTER);
        } catch (DateTimeParseException e1) {
        }
      }

    }
    copyToClipboard(toCopy.toString());
  }

  private void copyToClipboard(String text) {
    StringBuilder copyText = new StringBuilder();
    copyText.append("Version").append(this.systemService.getVersion()).append("\n\n");
    copyText.append(text);
    Clipboard clipboard = Clipboard.getSystemClipboard();
    ClipboardContent content = new ClipboardContent();
    content.putString(copyText.toString());
    clipboard.setContent(content);
    MessageService.showInfo("Kopiert","Aktivitäten wurden kopiert");
  }

  @Override
  public String getName() {
    return "Aktivitäten";
  }

  public void initialize(URL location,ResourceBundle resources) {
    readLog();
  }

  private void readLog() {
    try {
      this.logArea.setText(this.systemService.readLogFile());
    } catch (IOException e) {
      MessageService.showError("Fehler beim Lesen","Beim Lesen der Logdatei ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
    }
  }

  @Override
  public void show() {
    super.show();
    readLog();
  }
}
