/*
 * Sorts backup paths in reverse natural order, so the latest timestamp-named file comes first.
 */
package com.eltevik.autoursys.peripherals.persistent;

import java.nio.file.Path;
import java.util.Comparator;

public class BackupFileComparator implements Comparator<Path> {

  @Override
  public int compare(final Path path1, final Path path2) {
    return -1 * path1.compareTo(path2); //start with newest
  }
}
