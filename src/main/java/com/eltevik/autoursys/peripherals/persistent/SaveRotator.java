/*
 * Copies objects.json into the backup directory under a name stamped to the minute, then keeps
 * only the newest MAX_FILES entries. The stamp format sorts lexically in chronological order, so
 * BackupFileComparator puts the newest first. Two rotations within the same minute overwrite the
 * same backup. Failures are logged and not thrown.
 */
package com.eltevik.autoursys.peripherals.persistent;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SaveRotator {

  private static final Logger log = LoggerFactory.getLogger(SaveRotator.class);

  public static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm");

  private static final int MAX_FILES = 300;

  /*
    Copy current save file and make room for new save files
  */
  public void rotate() {
    // Nothing to back up before the first objects.json has been written.
    if (!Files.exists(SaveFileService.OBJECTS_FILE)) {
      return;
    }
    try {
      final LocalDateTime now = LocalDateTime.now();
      final Path cpPath = SaveFileService.BACKUP_PATH.resolve(FORMAT.format(now) + ".json");
      Files.copy(SaveFileService.OBJECTS_FILE,cpPath,StandardCopyOption.REPLACE_EXISTING);

      // check if over maximum save count
      final List<Path> backups = new ArrayList<>();
      try (final DirectoryStream<Path> directoryStream = Files.newDirectoryStream(SaveFileService.BACKUP_PATH)) {
        for (final Path file : directoryStream) {
          backups.add(file);
        }
      }

      // Every entry in the directory counts, whatever its name. For example, with 302 entries,
      // indices 300 and 301 (the two oldest) are deleted after sorting.
      if (backups.size() > MAX_FILES) {
        backups.sort(new BackupFileComparator());
        for (int i = MAX_FILES; i < backups.size(); i++) {
          Files.delete(backups.get(i));
        }
      }

    } catch (final Exception e) {
      log.error("Failed to create save rotation");
      log.error("Caused by",e);
    }
  }
}
