package com.eltevik.autoursys.modules.ko.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.entry.ByeEntry;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.objects.ModelObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Die {@link KoRound}-Klasse ist Teil einer verketten Liste einzelner KO-Phasen.<br />
 * Sie repräsentiert eine Runde.
 *
 */
public class KoRound extends ModelObject {

  /**
   * Die nächste Runde.
   */
  private final ReadOnlyObjectWrapper<KoRound> nextProperty = new ReadOnlyObjectWrapper<>();
  /**
   * Die Liste der einzelnen Begegnungen dieser Runde.
   */
  private final ObservableList<KoNode> nodeList = FXCollections.observableArrayList();
  /**
   * Gibt an, ob die Runde pausiert ist.
   */
  private final ReadOnlyBooleanWrapper pausedProperty = new ReadOnlyBooleanWrapper(false);

  public KoRound() {
    // Every change of the paused flag is pushed to all nodes currently in the list; nodes added
    // later keep their game state until the flag changes again.
    pausedProperty.addListener((__) -> nodeList.forEach((node) -> node.setPaused(isPaused())));
  }

  /**
   * Wandelt die Runde in eine Liste aller Runden um. Die letzte Runde wird ganz am Ende der Liste eingefügt.
   *
   * @return Eine nach Runden sortierte Liste
   */
  public List<KoRound> asList() {
    // Recursion ends at the last round, which creates the mutable list the earlier rounds prepend
    // to, so the first round ends up at index 0.
    if (getNext() == null) {
      List<KoRound> rounds = new ArrayList<>();
      rounds.add(this);
      return rounds;
    }

    List<KoRound> rounds = getNext().asList();
    // addFirst on List needs a Java version with sequenced collections.
    rounds.addFirst(this);
    return rounds;
  }

  /**
   * Sucht einen bestimmten Teilnehmer in dieser Runde.
   *
   * @param entry Der gesuchte Teilnehmer
   *
   * @return <b>true</b> wenn der Teilnehmer in dieser Runde auftaucht
   */
  public boolean contains(final Entry entry) {
    // False for an empty round or a null entry.
    return nodeList.stream().anyMatch((n) -> n.contains(entry));
  }

  /**
   * @return Alle Teilnehmer dieser Runde ohne Freilose; ignoriert bei JSON-Serialisierung
   */
  @JsonIgnore
  @SuppressWarnings("TypeMayBeWeakened")
  public List<Entry> getEntries() {
    List<Entry> entries = new ArrayList<>();

    for (KoNode node : nodeList) {
      // Null slots and byes are both skipped, so the list can be shorter than getSize().
      if (node.getTop() != null && !(node.getTop() instanceof ByeEntry)) {
        entries.add(node.getTop());
      }
      if (node.getBottom() != null && !(node.getBottom() instanceof ByeEntry)) {
        entries.add(node.getBottom());
      }
    }

    return entries;
  }

  @JsonIgnore
  public List<Game> getGames() {
    // Nodes without a game are left out; games of later rounds follow those of this round.
    List<Game> games = nodeList.stream().map(KoNode::getGame).filter(Objects::nonNull).collect(Collectors.toList());

    if (getNext() != null) {
      games.addAll(getNext().getGames());
    }

    return games;
  }

  /**
   * @return Die Bezeichnung der Runde; ignoriert bei JSON-Serialisierung
   */
  @JsonIgnore
  public String getInfo() {
    String s;
    // The label depends on the slot count, not on real entries: a round of 8 nodes is
    // "Achtelfinale" even if many slots hold byes.
    switch (getSize()) {
      case 2 -> s = "Finale";
      case 4 -> s = "Halbfinale";
      case 8 -> s = "Viertelfinale";
      case 16 -> s = "Achtelfinale";
      default -> s = getSize() + "er Runde";
    }
    return s;
  }

  public KoRound getNext() {
    return nextProperty.get();
  }

  public void setNext(final KoRound next) {
    nextProperty.set(next);
  }

  /**
   * Ignoriert bei JSON-Serialisierung
   */
  @JsonIgnore
  public ObservableList<KoNode> getNodeList() {
    return nodeList;
  }

  /**
   * Gibt die Begegnungen der Runde unveränderbar zurück.
   *
   * @return Alle Begegnungen der Runde
   */
  public List<KoNode> getNodes() {
    return Collections.unmodifiableList(nodeList);
  }

  private void setNodes(final List<KoNode> nodes) {
    nodeList.setAll(nodes);
  }

  /**
   * Berechnet die Größe des runden ausgehend von der Anzahl an Begegnungen.
   *
   * @return Wie viele Teilnehmer an der KO-Runde teilnehmen.
   */
  @JsonIgnore
  public int getSize() {
    // Two slots per node, so an empty round reports 0.
    return nodeList.size() * 2;
  }

  /**
   * Liefert eine Subrunde.
   *
   * @param startIndex Der Start-Index der Subrunde
   * @param size Größe der neuen Subrunde
   *
   * @return Neue Subrunde
   */
  public KoRound getSubRound(final int startIndex, final int size) {
    // startIndex and size count slots, the node list counts matches; e.g. startIndex 16, size 16
    // picks nodes 8 to 15.
    final int nlIndexFrom = startIndex / 2;
    final int nlIndexTo = nlIndexFrom + size / 2;

    final KoRound subRound = new KoRound();
    subRound.nodeList.setAll(nodeList.subList(nlIndexFrom, nlIndexTo));
    // Each following round halves both index and size, so a 16-slot cut from 32 continues with 8,
    // 4 and 2; recursion stops at size 2, the final of the cut.
    if (size > 2 && getNext() != null) {
      // Throws if the indices run past a shorter next round.
      subRound.setNext(getNext().getSubRound(startIndex / 2, size / 2));
    }

    return subRound;
  }

  /**
   * @return <b>true</b> wenn alle Begegnungen leer sind; ignoriert bei JSON-Serialisierung
   */
  @JsonIgnore
  public boolean isEmpty() {
    return nodeList.stream().allMatch(KoNode::isEmpty);
  }

  @JsonIgnore
  public boolean isFinished() {
    // Only the last round decides; its first node holds the final.
    if (getNext() != null) {
      return getNext().isFinished();
    }

    // getFirst throws on an empty node list.
    if (nodeList.getFirst().getGame() == null) {
      return false;
    }
    return nodeList.getFirst().getGame().isFinished();
  }

  public boolean isPaused() {
    return pausedProperty.get();
  }

  public void setPaused(final boolean paused) {
    pausedProperty.set(paused);
  }

  public ReadOnlyBooleanProperty pausedProperty() {
    return pausedProperty.getReadOnlyProperty();
  }

  @Override
  public String toString() {
    return "KORound (" + getInfo() + ")";
  }

}
