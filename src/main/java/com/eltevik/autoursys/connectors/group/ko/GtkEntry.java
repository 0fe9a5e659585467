package com.eltevik.autoursys.connectors.group.ko;

import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A group entry drawn into a KO, together with the group it comes from.
 */
@Getter
@RequiredArgsConstructor
public class GtkEntry {

	/**
	 * Both are fixed at construction, and neither is checked for null.
	 */
	private final GroupEntry entry;
	private final Group group;
}
