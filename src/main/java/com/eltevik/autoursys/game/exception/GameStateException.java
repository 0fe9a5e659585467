/*
 * Checked base exception for game state errors, extended by GameNotRunningException.
 */
package com.eltevik.autoursys.game.exception;

public class GameStateException extends Exception {

    private static final long serialVersionUID = 9130329908060527606L;

}
