/*
 * Holds the points of one set and, through its public constructor, accepts only scores that end a
 * set: no negatives, a winner with at least 11 points and a 2-point lead, a margin of exactly 2
 * once past 11, and both sides below 60. Winner checks simply compare the two numbers, and
 * toString gives host:guest, which GameResult joins for its points text.
 */
package com.eltevik.autoursys.game.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.exception.SetException;

import java.beans.Transient;

public class SetResult {
    private int hostPoints;

    private int guestPoints;

    /**
     * The no-argument constructor and the private setters bypass the constructor's checks, so
     * objects built that way may hold any values.
     */
    private SetResult() {
    }

    public SetResult(final int hostPoints, final int guestPoints) throws SetException {
        if ((hostPoints < 0) || (guestPoints < 0))
            throw new SetException("Negative Punkte sind nicht erlaubt");
        final int maxPoints = 11;
        // The winner needs at least 11 and a lead of 2, exactly 2 above 11: 11:9 and 12:10 pass,
        // 11:10, 13:10 and 11:11 fail.
        if (!(((hostPoints >= maxPoints) || (guestPoints >= maxPoints)) && (hostPoints != guestPoints)
                && ((((hostPoints - guestPoints >= 2) && ((hostPoints <= maxPoints) || (hostPoints - guestPoints == 2)))
                || ((guestPoints - hostPoints >= 2) && ((guestPoints <= maxPoints) || (guestPoints - hostPoints == 2)))))))
            throw new SetException("Die Punkteverteilung ist nicht korrekt");
        // Checked after the score rule, so 60:58 passes that rule and is rejected here.
        if ((hostPoints >= 60) || (guestPoints >= 60))
            throw new SetException("Unrealistisches Satzergebnis");
        this.hostPoints = hostPoints;
        this.guestPoints = guestPoints;
    }

    @JsonIgnore
    public String getDisplay() {
        return toString();
    }

    public int getGuestPoints() {
        return this.guestPoints;
    }

    private void setGuestPoints(final int guestPoints) {
        this.guestPoints = guestPoints;
    }

    public int getHostPoints() {
        return this.hostPoints;
    }

    private void setHostPoints(final int hostPoints) {
        this.hostPoints = hostPoints;
    }

    /**
     * With equal points isHostWinner is false, so the guest is returned.
     */
    @JsonIgnore
    public Entry getWinner(final Game game) {
        return isHostWinner() ? game.getHost() : game.getGuest();
    }

    @JsonIgnore
    @Transient
    public boolean isGuestWinner() {
        return this.guestPoints > this.hostPoints;
    }

    @JsonIgnore
    @Transient
    public boolean isHostWinner() {
        return this.hostPoints > this.guestPoints;
    }

    @Override
    public String toString() {
        return this.hostPoints + ":" + this.guestPoints;
    }
}
