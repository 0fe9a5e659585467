/*
 * Checked exception without a message or fields; callers must declare or catch it.
 */
package com.eltevik.autoursys.misc;

public class RunningInstanceException extends Exception {
}
