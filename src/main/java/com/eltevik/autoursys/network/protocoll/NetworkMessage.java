package com.eltevik.autoursys.network.protocoll;

import com.eltevik.autoursys.view.messages.MessageType;

import lombok.Getter;
import lombok.Setter;

/**
 * A message the host sends to its clients, shown there like a local one.
 */
@Getter
@Setter
public class NetworkMessage {

	private String title;
	private String message;
	/**
	 * Decides how the client shows the message, as it would a local one.
	 */
	private MessageType type;
}
