/*
 * Checked exception that GameDialog.saveGame reports as an incorrect game result.
 */
package com.eltevik.autoursys.game.exception;

public class InvalidResultException extends Exception {

}
