/*
 * Imports cover images from a directory. Each readable image file is matched to a record by a
 * number parsed from its name and turned into a cover save command. The list of commands is handed
 * to the transferer together with the saver. The nested loader lists the files, and its inner
 * converter does the per-file work, reading the record loader, user and department from its
 * enclosing loader. The filename pattern is compiled when the loader is built, so a pattern
 * without the wildcard fails before any file is read.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.business.consume.MultipleItemsConsumer;
import cz.sollania.portaro.commons.file.ParsedFilename;
import cz.sollania.portaro.commons.image.ImageFileFilter;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Transferer;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.util.RegExpUtils;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand;

import jakarta.annotation.Nullable;

import java.beans.ConstructorProperties;
import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.CanReadFileFilter;
import org.apache.commons.io.filefilter.DelegateFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

import static cz.sollania.portaro.record.file.RecordWithAttachmentSaveCommand.ofLoadedCover;

/**
 * These names bind constructor parameters by position to the fields in declaration order.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"transferer", "saver", "nonDetailedDocumentByKindedIdLoader", "coverFactory"}))
public class CoversTransferService {

    @NonNull
    private final Transferer<List<RecordWithAttachmentSaveCommand>> transferer;

    @NonNull
    private final MultipleItemsConsumer<List<RecordWithAttachmentSaveCommand>, RecordWithAttachmentSaveCommand> saver;

    @NonNull
    private final IdAndIdsLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;

    @NonNull
    private final CoverFactory coverFactory;

    // Each cover is saved in its own transaction, so a file that fails is skipped (the saver goes
    // on past it) and does not roll back the covers of the other files.
    public void transfer(String folder, String idInFilenamePattern, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        // On JDK 25 an empty path names the working directory, so it is refused by its path.
        Assert.isTrue(!folder.isEmpty(), () -> "%s is not a readable directory".formatted(folder));
        // A new loader is built on each call and fixes this call's user and department into every
        // command it creates.
        FileCoversLoader coversLoader = new FileCoversLoader(new File(folder), idInFilenamePattern, coverFactory, nonDetailedDocumentByKindedIdLoader, currentAuth, ctx);
        transferer.transfer(coversLoader, saver);
    }

    private static class FileCoversLoader implements Provider<List<RecordWithAttachmentSaveCommand>> {
        /**
         * A file passes only if it is readable, is a regular file rather than a directory, and is
         * accepted by ImageFileFilter.
         */
        private static final FileFilter FILE_FILTER = new AndFileFilter(List.of(
                CanReadFileFilter.CAN_READ,
                FileFileFilter.INSTANCE,
                new DelegateFileFilter(new ImageFileFilter())
        ));

        @NonNull
        private final Converter<File, RecordWithAttachmentSaveCommand> fileToCoverConverter;

        @NonNull
        private final File dir;

        @NonNull
        private final IdAndIdsLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;

        @NonNull
        private final UserAuthentication currentAuth;

        @NonNull
        private final Department ctx;

        /**
         * The converter is created before the record loader, user and department fields are set.
         * This works because the inner converter reads them from the enclosing instance only when
         * convert runs.
         */
        public FileCoversLoader(@NonNull File dir, @Nullable String idInFilenamePattern, @NonNull CoverFactory coverFactory, @NonNull IdAndIdsLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
            this.dir = dir;
            this.fileToCoverConverter = new FileToCoverConverter(coverFactory, idInFilenamePattern);

            this.nonDetailedDocumentByKindedIdLoader = nonDetailedDocumentByKindedIdLoader;

            this.currentAuth = currentAuth;
            this.ctx = ctx;
        }

        @Override
        public List<RecordWithAttachmentSaveCommand> get() {
            // File.listFiles defines no order, so the commands come out in no fixed order. All
            // files are converted eagerly, and an exception from any one conversion propagates out
            // of get.
            File[] imageFiles = dir.listFiles(FILE_FILTER);


            return Arrays.stream(imageFiles)
                    .map(fileToCoverConverter::convert)
                    .toList();
        }

        private class FileToCoverConverter implements Converter<File, RecordWithAttachmentSaveCommand> {
            private static final Logger logger = LoggerFactory.getLogger(FileToCoverConverter.class);

            private static final String WILDCARD_DOCUMENT_ID = "{documentId}";

            @NonNull
            private final CoverFactory coverFactory;
            @NonNull
            private final Pattern pattern;


            /**
             * A null or empty pattern becomes the bare wildcard, which takes the first run of
             * digits anywhere in the name. Any other pattern must contain the wildcard, or
             * Assert.state throws IllegalStateException.
             */
            public FileToCoverConverter(@NonNull CoverFactory coverFactory, @Nullable String idInFilenamePattern) {
                this.coverFactory = coverFactory;

                if (StringUtil.isNullOrEmpty(idInFilenamePattern)) {
                    idInFilenamePattern = WILDCARD_DOCUMENT_ID;
                }
                Assert.state(idInFilenamePattern.contains(WILDCARD_DOCUMENT_ID), "Given pattern %s must contain %s wildcard".formatted(idInFilenamePattern, WILDCARD_DOCUMENT_ID));

                // Only the wildcard is replaced, so the rest of the pattern is read as regex
                // syntax, not literal text; for example, a dot in it matches any character.
                this.pattern = Pattern.compile(getRegex(idInFilenamePattern));
            }

            @Override
            public RecordWithAttachmentSaveCommand convert(File imageFile) {
                logger.info("Loading cover (and parsing record id from filename) from image file {}.", imageFile.getAbsolutePath());
                Integer documentKindedId = getDocumentFromFilename(imageFile);
                // The document is loaded by its kinded id, so each file costs one lookup.
                Record record = FileCoversLoader.this.nonDetailedDocumentByKindedIdLoader.getById(documentKindedId);

                // The cover factory wraps the image file as an imported file, which is paired with
                // the record, user and department in a loaded-cover save command.
                return ofLoadedCover(record, coverFactory.createImportedFromFile(imageFile), FileCoversLoader.this.currentAuth, FileCoversLoader.this.ctx);
            }

            private Integer getDocumentFromFilename(File imageFile) {
                ParsedFilename parsedFilename = ParsedFilename.parse(imageFile.getName());

                // find, not matches, is used, so the pattern may match anywhere inside the main
                // name. With the default pattern, the main name scan-0042-b yields 0042 in group
                // 1, and Integer.valueOf gives 42. A digit run beyond the int range makes
                // Integer.valueOf throw NumberFormatException.
                Matcher matcher = this.pattern.matcher(parsedFilename.mainName());
                boolean find = matcher.find();
                if (!find) {
                    throw new IllegalStateException("Document id by pattern %s is not in filename \"%s\".".formatted(this.pattern.pattern(), parsedFilename.mainName()));
                }

                return Integer.valueOf(matcher.group(1));
            }

            /**
             * The digit run wrapped here is read back as group 1, so a capturing group written in
             * the pattern before the wildcard would take index 1 instead.
             */
            private String getRegex(String idInFilenamePattern) {
                return idInFilenamePattern.replace(WILDCARD_DOCUMENT_ID,
                        RegExpUtils.group("[0-9]+")
                );
            }
        }
    }

}
