/*
 * Builds in-memory cover files for records, either from raw image bytes or from an image file on
 * disk. Each method derives a filename, creates a new identified file with that name, the byte
 * length and a creator id, then sets the name DEFAULT_COVER_NAME and the COVER file category. The
 * result wraps that metadata together with the bytes in a ByteArrayLoadedIdentifiedFile. The
 * creator comes from portaroUserIdProvider, except for user uploads, where the caller passes it.
 * Only downloaded covers record where they came from.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.FileExtensionDetector;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.file.filecategory.FileCategoryBySystemTypeLoader;
import cz.sollania.portaro.file.filecategory.FileCategorySystemType;
import cz.sollania.portaro.record.Record;

import java.io.ByteArrayInputStream;
import java.io.File;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CoverFactory {

    /**
     * Filename pattern for a record's regular cover; {recordId} is filled with the record's kinded
     * id and {ext} with the detected extension.
     */
    public static final PlaceholderTemplate DEFAULT_DOCUMENT_COVER_FILENAME_TEMPLATE =
            new PlaceholderTemplate("cover_{recordId}.{ext}");
    /**
     * Uses a different prefix from the regular cover template, so a record's universal cover and
     * regular cover never get the same filename.
     */
    public static final PlaceholderTemplate DEFAULT_DOCUMENT_UNIVERSAL_COVER_FILENAME_TEMPLATE =
            new PlaceholderTemplate("universal_cover_{recordId}.{ext}");

    public static final String DEFAULT_COVER_NAME = "obálka";

    @NonNull
    private final Provider<@NonNull Integer> portaroUserIdProvider;
    @NonNull
    private final FileExtensionDetector fileExtensionDetector;
    @NonNull
    private final FileCategoryBySystemTypeLoader fileCategoryBySystemTypeLoader;

    public LoadedFile createJustDownloaded(Record document, byte @NonNull [] data, String sourceUrl) {
        // The extension is guessed from the bytes' content, not taken from any name. If detection
        // finds nothing, "jpg" is used, so undetectable data gets a name such as
        // "cover_<kindedId>.jpg".
        var extension = fileExtensionDetector.guessExtension(new ByteArrayInputStream(data)).orElse("jpg");
        String filename = DEFAULT_DOCUMENT_COVER_FILENAME_TEMPLATE
                .withParameter("recordId", document.getKindedId())
                .withParameter("ext", extension)
                .build();
        // The size is taken from the array length and the creator from the provider at call time,
        // so each call can get a different user id.
        var identifiedFile = IdentifiedFileImpl.createNewFile(filename, data.length, portaroUserIdProvider.get());
        identifiedFile.setName(DEFAULT_COVER_NAME);
        // The category is looked up again on every call rather than held in a field.
        identifiedFile.setCategory(fileCategoryBySystemTypeLoader.singleOrThrow(FileCategorySystemType.COVER));
        // Only this factory method keeps the source URL on the file.
        identifiedFile.setSource(sourceUrl);
        return new ByteArrayLoadedIdentifiedFile(identifiedFile, data);
    }

    public LoadedIdentifiedFile createJustByUserUploaded(Record document, byte @NonNull [] data, Integer creatorId) {
        var extension = fileExtensionDetector.guessExtension(new ByteArrayInputStream(data)).orElse("jpg");
        String filename = DEFAULT_DOCUMENT_COVER_FILENAME_TEMPLATE
                .withParameter("recordId", document.getKindedId())
                .withParameter("ext", extension)
                .build();

        // The creator is whatever id the caller passes, instead of the provider's user.
        IdentifiedFile identifiedFile = IdentifiedFileImpl.createNewFile(filename, data.length, creatorId);
        identifiedFile.setName(DEFAULT_COVER_NAME);
        identifiedFile.setCategory(fileCategoryBySystemTypeLoader.singleOrThrow(FileCategorySystemType.COVER));
        return new ByteArrayLoadedIdentifiedFile(identifiedFile, data);
    }

    public LoadedFile createImportedFromFile(File imageFile) {
        // The whole file is read into memory, because the result holds its content as a byte
        // array.
        var data = FileUtils.getBytesOfFile(imageFile);
        // The on-disk name is kept as it is, with no template and no content-based extension
        // detection.
        String filename = imageFile.getName();
        var identifiedFile = IdentifiedFileImpl.createNewFile(filename, data.length, portaroUserIdProvider.get());
        identifiedFile.setName(DEFAULT_COVER_NAME);
        identifiedFile.setCategory(fileCategoryBySystemTypeLoader.singleOrThrow(FileCategorySystemType.COVER));
        return new ByteArrayLoadedIdentifiedFile(identifiedFile, data);
    }

    public LoadedFile createUniversalCover(@NonNull Record document, byte @NonNull [] data) {
        var extension = fileExtensionDetector.guessExtension(new ByteArrayInputStream(data)).orElse("jpg");
        String filename = DEFAULT_DOCUMENT_UNIVERSAL_COVER_FILENAME_TEMPLATE
                .withParameter("recordId", document.getKindedId())
                .withParameter("ext", extension)
                .build();
        var identifiedFile = IdentifiedFileImpl.createNewFile(filename, data.length, portaroUserIdProvider.get());
        identifiedFile.setName(DEFAULT_COVER_NAME);
        identifiedFile.setCategory(fileCategoryBySystemTypeLoader.singleOrThrow(FileCategorySystemType.COVER));
        return new ByteArrayLoadedIdentifiedFile(identifiedFile, data);
    }
}
