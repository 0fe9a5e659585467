/*
 * Severity of a message; Growl also uses it as the style class.
 */
package com.eltevik.autoursys.view.messages;

public enum MessageType {
	INFO,
	WARNING,
	ERROR
}
