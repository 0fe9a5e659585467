/*
 * Two sides a game entry can take: host or guest.
 */
package com.eltevik.autoursys.game;

public enum GameEntryType {
	HOST,
	GUEST
}
