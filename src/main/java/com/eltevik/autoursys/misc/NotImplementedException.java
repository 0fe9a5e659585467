/*
 * Unchecked exception with no message or fields of its own.
 */
package com.eltevik.autoursys.misc;

public class NotImplementedException extends RuntimeException {

}
