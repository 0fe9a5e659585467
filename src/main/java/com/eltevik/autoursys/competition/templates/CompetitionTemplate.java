/*
 * Preset for a new competition: build configures its phases, getDisplay gives the title and
 * getText the description shown on a selection tile.
 */
package com.eltevik.autoursys.competition.templates;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.objects.Displayed;

public interface CompetitionTemplate extends Displayed {
    void build(Competition competition);
    @Override
    String getDisplay();

    String getText();
}
