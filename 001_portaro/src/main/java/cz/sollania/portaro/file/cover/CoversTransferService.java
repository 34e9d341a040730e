/*
 * Imports cover images from a local folder and saves each against a record whose id is parsed from
 * the file name. transfer builds a folder loader and hands it, with the batch saver, to the
 * transferer, which decides when the loader is read and its commands saved. The loader lists
 * readable image files, converts each into a cover attached to a record through the filename
 * pattern, and wraps each in a save command with the caller's authentication.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.auth.BasicUserAuthentication;
import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.image.ImageFileFilter;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Transferer;
import cz.sollania.portaro.commons.object.repo.MultipleItemsSaver;
import cz.sollania.portaro.commons.util.RegExpUtils;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.file.ObjectWithAttachment;
import cz.sollania.portaro.record.BasicRecord;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;
import cz.sollania.portaro.record.fond.Fond;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.CanReadFileFilter;
import org.apache.commons.io.filefilter.DelegateFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

@RequiredArgsConstructor
public class CoversTransferService {

  @NonNull
  private final Transferer<List<RecordWithAttachmentSaveCommand>> transferer;
  @NonNull
  private final MultipleItemsSaver<List<RecordWithAttachmentSaveCommand>, RecordWithAttachmentSaveCommand> saver;
  @NonNull
  private final Provider<Integer> portaroUserIdProvider;

  public void transfer(String folder,
                       String idInFilenamePattern,
                       @NonNull BasicUserAuthentication currentAuth) {
    // The converter is built here, so a bad filename pattern fails when transfer is called, before
    // any file is read.
    final FileCoversLoader coversLoader = new FileCoversLoader(
        new File(folder),
        idInFilenamePattern,
        portaroUserIdProvider,
        currentAuth
    );

    transferer.transfer(coversLoader, saver);
  }

  private static class FileCoversLoader implements Provider<List<RecordWithAttachmentSaveCommand>> {
    /**
     * Only readable plain files accepted by the image filter are listed; directories and
     * unreadable files are skipped.
     */
    private final static FileFilter FILE_FILTER = new AndFileFilter(List.of(
        CanReadFileFilter.CAN_READ,
        FileFileFilter.INSTANCE,
        new DelegateFileFilter(new ImageFileFilter())
    ));

    @NonNull
    private final Converter<File, ObjectWithAttachment<? extends Record>> fileToCoverConverter;
    @NonNull
    private final File dir;
    @NonNull
    private final BasicUserAuthentication currentAuth;

    public FileCoversLoader(@NonNull File dir,
                            String idInFilenamePattern,
                            @NonNull Provider<Integer> portaroUserIdProvider,
                            @NonNull BasicUserAuthentication currentAuth) {
      this.dir = dir;
      this.fileToCoverConverter = new FileToCoverConverter(portaroUserIdProvider, idInFilenamePattern);
      this.currentAuth = currentAuth;
    }

    @Override
    public List<RecordWithAttachmentSaveCommand> get() {
      final File[] imageFiles = dir.listFiles(FILE_FILTER);
      // A file whose name does not match the pattern throws inside the converter, which ends the
      // whole listing rather than skipping that file.
      return Arrays.stream(imageFiles)
          .map(fileToCoverConverter::convert)
          .map(objectWithAttachment -> new RecordWithAttachmentSaveCommand(objectWithAttachment, currentAuth))
          .toList();
    }
  }

  private static class FileToCoverConverter
      implements Converter<File, ObjectWithAttachment<? extends Record>> {

    private static final Logger logger = LoggerFactory.getLogger(FileToCoverConverter.class);
    private static final String WILDCARD_DOCUMENT_ID = "{documentId}";

    @NonNull
    private final Provider<Integer> portaroUserIdProvider;
    @NonNull
    private final Pattern pattern;

    public FileToCoverConverter(@NonNull Provider<Integer> portaroUserIdProvider, String idInFilenamePattern) {
      this.portaroUserIdProvider = portaroUserIdProvider;

      // A null or empty pattern means the whole name, without extension, is the id wildcard.
      if (StringUtil.isNullOrEmpty(idInFilenamePattern)) {
        idInFilenamePattern = WILDCARD_DOCUMENT_ID;
      }
      // Spring's Assert.state throws IllegalStateException when the wildcard is absent.
      Assert.state(idInFilenamePattern.contains(WILDCARD_DOCUMENT_ID),
          "Given pattern %s must contain %s wildcard".formatted(idInFilenamePattern, WILDCARD_DOCUMENT_ID)
      );
      // The text around the wildcard is used as regex, not quoted, so characters such as dots keep
      // their regex meaning.
      this.pattern = Pattern.compile(getRegex(idInFilenamePattern));
    }

    @Override
    public ObjectWithAttachment<? extends Record> convert(File imageFile) {
      logger.info(
          "Loading cover (and parsing record id from filename) from image file {}.",
          imageFile.getAbsolutePath()
      );

      BasicRecord record = getDocumentFromFilename(imageFile);

      // The uploader user id is read from the provider for each converted file.
      return new ObjectWithAttachment<>(
          CoverFactory.createImportedFromFile(imageFile, portaroUserIdProvider.get()),
          record
      );
    }

    private BasicRecord getDocumentFromFilename(File imageFile) {
      // For a file cover_123.jpg the matcher sees only the name without its extension.
      final String noExtFilename = FileUtils.removeExtension(imageFile.getName());
      final Matcher m = pattern.matcher(noExtFilename);

      // find matches anywhere in the name, so the pattern need not cover the whole name; no match
      // throws IllegalStateException naming the pattern and the name.
      boolean find = m.find();
      if (!find) {
        throw new IllegalStateException("Document id by pattern %s is not in filename \"%s\".".formatted(
            pattern.pattern(), noExtFilename
        ));
      }

      String group = m.group(1);
      String idGroup = m.group(2);
      // Group 1 is parsed as the int id and group 2 as the UUID; non-numeric or malformed text
      // throws from the parse.
      int recordKindedId = Integer.parseInt(group);
      return new BasicRecord(
          UUID.fromString(idGroup),
          recordKindedId,
          Fond.testingMonography()
      );
    }

    private String getRegex(String idInFilenamePattern) {
      return idInFilenamePattern.replace(WILDCARD_DOCUMENT_ID, RegExpUtils.group("[0-9]+"));
    }
  }
}
