/*
 * Names the program's setting keys; toKey turns each constant into a dotted lowercase key, e.g.
 * PLAYER_PAUSE_MIN becomes player.pause.min.
 */
package com.eltevik.autoursys.peripherals.properties;

public enum PropKeys {
	JUNIT_TEST, JUNIT_TEST_DEFAULT, PRINTING_ENABLED, PLAYER_PAUSE_MIN, GAME_CALLER_ORDER, GAME_POINT_INPUT_TYPE, NETWORK_IP_LOOKUP;
	
	public String toKey() {
		return this.name().replace("_", ".").toLowerCase();
	}
}
