/*
 * Template that leaves a new competition as created. It still offers a title and description for
 * the selection view.
 */
package com.eltevik.autoursys.competition.templates;

import com.eltevik.autoursys.competition.Competition;

import org.springframework.stereotype.Component;

@Component
public class EmptyTemplate implements CompetitionTemplate {

    @Override
    public void build(Competition competition) {

    }

    @Override
    public String getDisplay() {
        return "Leere Klasse";
    }

    @Override
    public String getText() {
        return "Eine Klasse komplett selbst aufbauen. Es ist nichts voreingestellt.";
    }
}
