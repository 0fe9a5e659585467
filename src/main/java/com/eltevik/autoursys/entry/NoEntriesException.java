/*
 * CompetitionException subtype with no members of its own, catchable separately.
 */
package com.eltevik.autoursys.entry;

import com.eltevik.autoursys.competition.CompetitionException;

public class NoEntriesException extends CompetitionException {

}
