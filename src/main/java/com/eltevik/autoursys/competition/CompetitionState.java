/*
 * Competition lifecycle: start moves IN_WORK to STARTED, and gameFinished sets FINISHED.
 */
package com.eltevik.autoursys.competition;

public enum CompetitionState {
    IN_WORK,
    STARTED,
    FINISHED
}
