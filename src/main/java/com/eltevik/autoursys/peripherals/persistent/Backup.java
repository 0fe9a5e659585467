package com.eltevik.autoursys.peripherals.persistent;

import java.nio.file.Path;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * One file of the backup folder.
 */
@Getter
@RequiredArgsConstructor
public class Backup {

	/**
	 * Only the location is kept; the file is not read here.
	 */
	private final Path path;
}
