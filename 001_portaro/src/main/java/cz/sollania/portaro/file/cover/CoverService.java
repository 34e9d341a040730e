/*
 * Streams, searches, saves and deletes record covers. Reading streams the stored cover thumbnail
 * when the record has one and otherwise asks the cover loader; searching uses the web-wide loader
 * and saves what it finds. Saving and deleting both clear the record cache so later record reads
 * reflect the changed cover.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamReader;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.ObjectWithAttachment;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;

import java.io.Serializable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CoverService implements Serializable {

  @NonNull
  private final FileDataStreamer fileThumbnailDataStreamer;
  @NonNull
  private final CoverLoader coverLoader;
  @NonNull
  private final CoverLoader allWebCoverLoader;
  @NonNull
  private final Saver<RecordWithAttachmentSaveCommand, ?> recordWithAttachmentSaver;
  @NonNull
  private final Deleter<IdentifiedFile> identifiedFileDeleter;
  @NonNull
  private final CacheCleaner recordCacheCleaner;

  /**
   * A stored cover always wins; only records without one reach the loader, whose bytes are
   * streamed from memory under the loaded filename.
   */
  public void loadCover(RichRecord record, Department currentDepartment, FileStreamReader fileStreamReader) {
    if (record.getCover() != null) {
      fileThumbnailDataStreamer.streamData(record.getCover().getId(), fileStreamReader);
      return;
    }

    LoadedFile cover = coverLoader.getCover(record, currentDepartment);

    FileStreamReader.readFromBytes(fileStreamReader, cover.getFilename(), cover.getData());
  }

  /**
   * Nothing is saved when the loader returns null, and exceptions thrown by the loader reach the
   * caller uncaught.
   */
  public void searchCover(RichRecord record, Department currentDepartment, @NonNull BasicUserAuthentication currentAuth) {
    LoadedFile cover = allWebCoverLoader.getCover(record, currentDepartment);
    if (cover != null) {
      log.info("Successfully loaded cover of {} from {}, saving it.", record, cover.getSource());
      saveCover(record, cover, currentAuth);
    }
  }

  /**
   * The cover is attached to the record through a single save command that carries the caller's
   * authentication, then the cache is cleared.
   */
  public void saveCover(Record record, LoadedFile cover, @NonNull BasicUserAuthentication currentAuth) {
    recordWithAttachmentSaver.save(
        new RecordWithAttachmentSaveCommand(
            new ObjectWithAttachment(cover, record),
            currentAuth
        )
    );
    recordCacheCleaner.clearCache();
  }

  /**
   * Does nothing for a record without a cover; the cache is cleared only after a deletion.
   */
  public void deletePrimaryCover(RichRecord record) {
    if (record.getCover() != null) {
      identifiedFileDeleter.delete(record.getCover());
      recordCacheCleaner.clearCache();
    }
  }
}
