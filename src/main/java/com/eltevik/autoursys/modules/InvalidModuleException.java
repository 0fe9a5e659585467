package com.eltevik.autoursys.modules;

import com.eltevik.autoursys.competition.CompetitionException;

/**
 * Thrown if a {@link Module} is not in a valid state.
 */
public class InvalidModuleException extends CompetitionException {}
