package com.eltevik.autoursys.view.hotfix;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.input.DataFormat;

public final class LocalDragboard {
	
	/**
	 * Shared static map with no synchronization, so access is expected from one thread, such as
	 * the FX thread.
	 */
	private static final Map<DataFormat,Object> stored = new HashMap<>();

	private LocalDragboard() {
		// no init
	}
	/**
	 * Tests if there is content available for the specified DataFormat.
	 * @param format the content format
	 * @return true if the content format is available
	 */
	public static boolean hasContent(final DataFormat format) {
		return stored.containsKey(format);
	}
	/**
	 * Returns content or null if not available.
	 * @param format
	 * @return content or null; no clear after pop
	 */
	public static Object pop(final DataFormat format) {
		// Reading does not remove the entry, so the same content stays available until put
		// replaces it.
		return stored.get(format);
	}
	
	/**
	 * Put data into shared clipboard area.
	 * @param format
	 * @param data
	 */
	public static void put(final DataFormat format, Object data) {
		// A later put for the same format overwrites the earlier data.
		stored.put(format, data);
	}
	
}
