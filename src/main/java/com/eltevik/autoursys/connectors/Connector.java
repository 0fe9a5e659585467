/*
 * Base type for a link that carries entries from one module to another within a competition phase.
 * It only holds references: the owning competition and phase, the source module (from), the target
 * module (to) and an optional entry list. Connector services read these fields to draw and
 * validate.
 */
package com.eltevik.autoursys.connectors;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.objects.Displayed;
import com.eltevik.autoursys.objects.ModelObject;

public abstract class Connector extends ModelObject implements Displayed {

  public Competition getCompetition() {
    return competition;
  }

  public Phase getPhase() {
    return phase;
  }

  public Module getFrom() {
    return from;
  }

  public Module getTo() {
    return to;
  }

  public EntryList getEntryList() {
    return entryList;
  }

  public void setCompetition(final Competition competition) {
    this.competition = competition;
  }

  public void setPhase(final Phase phase) {
    this.phase = phase;
  }

  public void setFrom(final Module from) {
    this.from = from;
  }

  public void setTo(final Module to) {
    this.to = to;
  }

  public void setEntryList(final EntryList entryList) {
    this.entryList = entryList;
  }

  private Competition competition;

  private Phase phase;

  private Module from;

  private Module to;

  /**
   * Group-to-group connectors must leave this null, because GtgConnectorService.isValid rejects a
   * connector that has an entry list set.
   */
  private EntryList entryList;
}
