/*
 * Manages a working directory under DATA_PATH that holds objects.json, tournament.json and the
 * clicktt and backup subdirectories, plus save slots under SAVES_PATH. Each slot is a zip archive
 * named by a UUID. Saving walks the working tree and copies it into a zip filesystem. Loading
 * walks an archive and copies its entries back into DATA_PATH, and only then calls cache.load. At
 * startup, initialize creates the directories and moves any leftover autosave into a slot keyed by
 * its tournament id.
 */
package com.eltevik.autoursys.peripherals.persistent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.CacheArray;
import com.eltevik.autoursys.tournament.Tournament;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class SaveFileService implements ServiceInitalizable {

  private static final Logger log = LoggerFactory.getLogger(SaveFileService.class);

  public static final Path DATA_PATH = SystemService.APP_PATH.resolve("tournament");

  public static final Path OBJECTS_FILE = DATA_PATH.resolve("objects.json");

  public static final Path TOURNAMENT_FILE = DATA_PATH.resolve("tournament.json");

  public static final Path CTT_PATH = DATA_PATH.resolve("clicktt");

  public static final Path BACKUP_PATH = DATA_PATH.resolve("backup");

  public static final Path SAVES_PATH = SystemService.APP_PATH.resolve("saves");

  private final Cache cache;

  @Autowired
  @Qualifier("model-object-mapper")
  private ObjectMapper objectMapper;

  /**
   * An autosave counts as present based only on objects.json, even though initialize reads
   * tournament.json.
   */
  public boolean autosaveExists() {
    return Files.exists(OBJECTS_FILE);
  }

  /**
   * Recreates DATA_PATH with createDirectory, not createDirectories, so its parent APP_PATH must
   * already exist. The backup and clicktt subdirectories are recreated because getBackups and the
   * rotator list BACKUP_PATH.
   */
  public void clearData() throws IOException {
    FileUtils.deleteDirectory(DATA_PATH.toFile());
    Files.createDirectory(DATA_PATH);
    Files.createDirectories(BACKUP_PATH);
    Files.createDirectories(CTT_PATH);
  }

  public FileSystem createZipFileSystem(final Path path, final boolean create) throws IOException {
    // convert the filename to a URI
    final URI uri = URI.create("jar:" + path.toUri());

    final Map<String, String> env = new HashMap<>();
    if (create) {
      env.put("create", "true");
    }
    return FileSystems.newFileSystem(uri, env);
  }

  public void deleteSlot(final UUID id) throws IOException {
    Files.deleteIfExists(getPath(id));
  }

  public UUID generateId() {
    UUID id = UUID.randomUUID();
    // Draws again until no slot file with that UUID exists, so a new id never overwrites an
    // existing save.
    while (Files.exists(getPath(id))) {
      id = UUID.randomUUID();
    }
    return id;
  }


  /**
   * Wraps every entry in BACKUP_PATH in the order the directory stream returns them. On an
   * IOException it shows an error and returns the entries collected so far.
   */
  public List<Backup> getBackups() {
    final List<Backup> backups = new ArrayList<>();
    try (final DirectoryStream<Path> directoryStream = Files.newDirectoryStream(BACKUP_PATH)) {
      for (final Path path : directoryStream) {
        backups.add(new Backup(path));
      }
    } catch (final IOException e) {
      MessageService.showError("Fehler", "Beim lesen der Backups gab es einen unerwarteten Fehler");
      log.error("Failed to get backups.");
      log.error("Caused by ", e);
    }

    return backups;
  }

  private Path getPath(final UUID id) {
    return SAVES_PATH.resolve(id + ".ptt");
  }

  public SaveFileService(final Cache cache) {
    this.cache = cache;
  }

  @Override
  public Integer initPrio() {
    return 2;
  }

  @Override
  public void initialize() throws Exception {
    if (!Files.exists(DATA_PATH)) {
      Files.createDirectories(DATA_PATH);
    }
    if (!Files.exists(SAVES_PATH)) {
      Files.createDirectories(SAVES_PATH);
    }

    // Any failure, including a missing or malformed tournament.json, leads to clearData, which
    // wipes the whole working directory.
    if (autosaveExists()) {
      try {
        final Tournament tournament = this.objectMapper.readValue(Files.newInputStream(TOURNAMENT_FILE),Tournament.class);

        // Zips all of DATA_PATH into the slot named by the tournament id, replacing an existing
        // slot with that id.
        this.saveToSlot(tournament.getId());
        log.info("Saved existing autosave to tournament {}",tournament.getId());
      } catch (final Exception e) {
       log.error("Failed to save autosave. Removing it",e);
       this.clearData();
      }
    }
  }

  public CacheArray loadCurrentFile() throws IOException {
    try (final InputStream in = Files.newInputStream(OBJECTS_FILE)) {
      return this.objectMapper.readValue(in,CacheArray.class);
    }
  }

  /**
   * Existing files in DATA_PATH that are not in the archive are left in place. Archive entries
   * overwrite files with the same name.
   */
  public void loadFile(final FileSystem zipFileSystem) throws IOException {
    final Path root = zipFileSystem.getPath("/");

    /*
      walk the zip file tree and copy files to the destination
     */
    Files.walkFileTree(root,new SimpleFileVisitor<>() {
      @Override
      public FileVisitResult preVisitDirectory(final Path dir,final BasicFileAttributes attrs) throws IOException {
        // The archive root "/" maps to DATA_PATH itself, which is why notExists is checked before
        // creating.
        final Path dirToCreate = resolveInDataPath(dir);
        if (Files.notExists(dirToCreate)) {
          Files.createDirectory(dirToCreate);
        }
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFile(final Path file,final BasicFileAttributes attrs) throws IOException {
        final Path destFile = resolveInDataPath(file);
        Files.copy(file,destFile,StandardCopyOption.REPLACE_EXISTING);
        return FileVisitResult.CONTINUE;
      }
    });

    this.cache.load();
  }

  /**
   * Joins the archive entry onto DATA_PATH and normalizes the result. For example, /clicktt/a.json
   * becomes DATA_PATH/clicktt/a.json. An entry such as /../x would normalize outside the base, so
   * it throws and aborts the walk.
   */
  private static Path resolveInDataPath(final Path entry) throws IOException {
    final Path base = DATA_PATH.toAbsolutePath().normalize();
    final Path target = Paths.get(DATA_PATH.toString(),entry.toString()).toAbsolutePath().normalize();
    if (!target.startsWith(base)) {
      throw new IOException("Invalid entry in archive: " + entry);
    }
    return target;
  }

  public void loadSlot(final UUID id) throws IOException {
    // Closing the zip filesystem releases the archive file once copying and cache.load have
    // finished.
    try (FileSystem zipFileSystem = this.createZipFileSystem(getPath(id),false)) {
      this.loadFile(zipFileSystem);
    }

    log.info("Slot {} loaded",id);
  }


  /**
   * Reads only the tournament.json entry from the archive, without extracting anything into
   * DATA_PATH.
   */
  public Tournament readTournament(final Path path) throws IOException {
    try (FileSystem zipFileSystem = this.createZipFileSystem(path,false)) {
      final Path filePath = zipFileSystem.getPath("tournament.json");
      return this.objectMapper.readValue(Files.newInputStream(filePath),Tournament.class);
    }
  }

  public void saveObjects(final CacheArray fileArray) throws IOException {
    try (OutputStream out = Files.newOutputStream(OBJECTS_FILE)) {
      this.objectMapper.writeValue(out,fileArray);
    }
  }

  public void saveToFile(final Path path) throws IOException {
    // Deleting first makes create=true build a fresh archive, so entries from an earlier save
    // cannot linger.
    Files.deleteIfExists(path);
    try (FileSystem zipFileSystem = this.createZipFileSystem(path,true)) {
      /*
       walk the source file tree and copy files to the zip file system
       */
      Files.walkFileTree(DATA_PATH,new SimpleFileVisitor<>() {
        @Override
        public FileVisitResult preVisitDirectory(final Path dir,final BasicFileAttributes attrs) throws IOException {
          // Removes the DATA_PATH prefix to get the path inside the archive. For example,
          // DATA_PATH/backup becomes /backup. DATA_PATH itself becomes an empty string and is
          // skipped, because the zip root already exists.
          final String dirStr = dir.toString().replace(DATA_PATH.toString(),"");
          if (!dirStr.isEmpty()) {
            final Path dirToCreate = zipFileSystem.getPath(dirStr);
            if (Files.notExists(dirToCreate)) {
              Files.createDirectories(dirToCreate);
            }
          }
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(final Path file,final BasicFileAttributes attrs) throws IOException {
          final String fileStr = file.toString().replace(DATA_PATH.toString(),"");
          final Path dest = zipFileSystem.getPath(fileStr);
          Files.copy(file,dest,StandardCopyOption.REPLACE_EXISTING);
          return FileVisitResult.CONTINUE;
        }
      });
    }
    log.info("File {} Saved",path.getFileName());
  }

  public void saveToSlot(final UUID id,final byte[] data) throws IOException {
    // Writes raw archive bytes as the slot file, creating it or truncating an existing one.
    Files.write(getPath(id),data);
  }

  public void saveToSlot(final UUID id) throws IOException {
    this.saveToFile(getPath(id));
  }

  public void saveTournament(final Tournament tournament) throws IOException {
    try (OutputStream out = Files.newOutputStream(TOURNAMENT_FILE)) {
      this.objectMapper.writeValue(out,tournament);
    }
  }
}
