/*
 * Lifecycle states of a phase, listed in the order PhaseService advances them.
 */
package com.eltevik.autoursys.competition.phase;

public enum PhaseState {
    WAITING,
    DRAWN,
    ACCEPTED,
    STARTED,
    DONE
}
