package com.eltevik.autoursys.modules.ko.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.objects.ModelObject;

import java.beans.Transient;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * Die {@link KoNode}-Klasse ist Teil einer verketten Liste einzelner KO-Phasen.<br />
 * Sie repräsentiert eine Begegnung gegeneinander.
 *
 */
public class KoNode extends ModelObject {

  /**
   * Kennzeichnet, ob diese Begegnung in der nächsten Begegnung oben steht.
   */
  private final ReadOnlyBooleanWrapper topNode = new ReadOnlyBooleanWrapper();

  /**
   * Die Begegnung der nächsten Runde.
   */
  private final ReadOnlyObjectWrapper<KoNode> next = new ReadOnlyObjectWrapper<>();
  /**
   * Das {@link KoModule} zu diesem Node.
   */
  private final ReadOnlyObjectWrapper<KoModule> module = new ReadOnlyObjectWrapper<>();
  /**
   * Die Runde dieser Begegnung.
   */
  private final ReadOnlyObjectWrapper<KoRound> round = new ReadOnlyObjectWrapper<>();
  /**
   * Gibt an, ob diese Begegnung bereits verarbeitet wurde.
   */
  private final ReadOnlyBooleanWrapper processed = new ReadOnlyBooleanWrapper();
  /**
   * Das Spiel, das dieser Begegnung dient.
   */
  private final ReadOnlyObjectWrapper<Game> game = new ReadOnlyObjectWrapper<>();
  /**
   * Der erste Teilnehmer in dieser Begegnung.
   */
  private final ReadOnlyObjectWrapper<Entry> top = new ReadOnlyObjectWrapper<>();
  /**
   * Der zweite Teilnehmer in dieser Begegnung.
   */
  private final ReadOnlyObjectWrapper<Entry> bottom = new ReadOnlyObjectWrapper<>();

  public ReadOnlyObjectProperty<Entry> bottomProperty() {
    return bottom.getReadOnlyProperty();
  }

  /**
   * Überprüft, ob der übergebene Teilnehmer in dieser Begegnung gegeneinader antritt.
   *
   * @param entry Der zu suchende Teilnehmer.
   *
   * @return <b>true</b> wenn der gesuchte Teilnehmer in dieser Begegnung gegeneinander antritt.
   */
  public boolean contains(final Entry entry) {
    // A null entry never matches, even when one or both slots are empty.
    if (entry == null) {
      return false;
    }

    // Calling equals on the argument keeps a null top or bottom from throwing.
    return entry.equals(getTop()) || entry.equals(getBottom());
  }

  public ReadOnlyObjectProperty<Game> gameProperty() {
    return game.getReadOnlyProperty();
  }

  public Entry getBottom() {
    return bottom.get();
  }

  public void setBottom(final Entry bottom) {
    this.bottom.set(bottom);
  }

  public Game getGame() {
    return game.get();
  }

  public void setGame(final Game game) {
    this.game.set(game);
  }

  public KoModule getModule() {
    return module.get();
  }

  public void setModule(final KoModule module) {
    this.module.set(module);
  }

  public KoNode getNext() {
    return next.get();
  }

  public void setNext(final KoNode next) {
    this.next.set(next);
  }

  public KoRound getRound() {
    return round.get();
  }

  public void setRound(final KoRound round) {
    this.round.set(round);
  }

  public Entry getTop() {
    return top.get();
  }

  public void setTop(final Entry top) {
    this.top.set(top);
  }

  @Transient
  @JsonIgnore
  public boolean isEmpty() {
    // True only when both slots are null; a bye in either slot counts as occupied.
    return getTop() == null && getBottom() == null;
  }

  @Transient
  @JsonIgnore
  public boolean isLeaf() {
    // The node without a successor is the final; every earlier match points forward to the one its
    // winner advances to.
    return getNext() == null;
  }

  public boolean isProcessed() {
    return processed.get();
  }

  public void setProcessed(final boolean processed) {
    this.processed.set(processed);
  }

  public boolean isTopNode() {
    return topNode.get();
  }

  public void setTopNode(boolean topNode) {
    this.topNode.set(topNode);
  }

  /**
   * Sets successor and slot together so the winner's position in the next match (top or bottom) is
   * never left stale.
   */
  public void setNext(final KoNode next, final boolean topNode) {
    setNext(next);
    setTopNode(topNode);
  }

  /**
   * Pausiert/Started das dem Node zugewiesene Spiel.
   *
   * @param paused wenn <b>true</b>, wird das Spiel auf {@link GameState#PAUSED} gesetzt
   */
  public void setPaused(final boolean paused) {
    // A node without an assigned game ignores pause requests.
    if (getGame() == null) {
      return;
    }

    // Only WAITING games are paused and only PAUSED games resumed, so running or finished games
    // are never changed by a round-wide pause.
    if (paused && getGame().isWaiting()) {
      getGame().changeState(GameState.PAUSED);
    } else if (!paused && getGame().isPaused()) {
      getGame().changeState(GameState.WAITING);
    }
  }

  public ReadOnlyObjectProperty<Entry> topProperty() {
    return top.getReadOnlyProperty();
  }

  @Override
  public String toString() {
    return "KoNode(round=" + getRound() + ", top=" + getTop() + ", bottom=" + getBottom() + ")";
  }
}
