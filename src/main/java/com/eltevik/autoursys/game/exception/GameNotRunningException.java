/*
 * Game-state exception that GameDialog.saveGame reports as the game not running.
 */
package com.eltevik.autoursys.game.exception;

public class GameNotRunningException extends GameStateException {

}
