/*
 * Builds cover file objects in four ways: downloaded from a URL, uploaded by a user, imported from
 * a local file, or a universal per-fond cover. Each builds an IdentifiedFileImpl with a null
 * argument and sets the cover category, the default cover name and the size from the data length.
 * It then wraps that file together with the bytes in a LoadedIdentifiedFileImpl.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFileImpl;
import cz.sollania.portaro.file.filecategory.FileCategory;

import java.io.File;
import java.time.Instant;

public class CoverFactory {
    
    /**
     * The record's kinded id replaces {recordId}, so downloaded and uploaded covers of the same
     * record get the same file name.
     */
    public static final PlaceholderTemplate DEFAULT_DOCUMENT_COVER_FILENAME_TEMPLATE = new PlaceholderTemplate("cover_{recordId}.jpg");

    /**
     * The different prefix gives universal covers file names distinct from the record's downloaded
     * or uploaded cover.
     */
    public static final PlaceholderTemplate DEFAULT_DOCUMENT_UNIVERSAL_COVER_FILENAME_TEMPLATE = new PlaceholderTemplate("universal_cover_{recordId}.jpg");

    public static final String DEFAULT_COVER_NAME = "obálka";

    /**
     * Only this variant records a source, the URL the image came from. Creator and last modifier
     * are both set to creatorId, and creation and modification are set to now.
     */
    public static LoadedFile createJustDownloaded(cz.sollania.portaro.record.Record record, byte[] data, String sourceUrl, Integer creatorId) {
        IdentifiedFile f = new IdentifiedFileImpl(null);
        f.setFilename(DEFAULT_DOCUMENT_COVER_FILENAME_TEMPLATE.withParameter("recordId", record.getKindedId()).build());
        f.setSize(data.length);
        f.setName(DEFAULT_COVER_NAME);
        f.setCategory(FileCategory.CAT_COVER);
        f.setSource(sourceUrl);
        f.setCreatorUserId(creatorId);
        f.setCreationDate(Instant.now());
        f.setLastModifierUserId(creatorId);
        f.setLastModificationDate(Instant.now());
        return new LoadedIdentifiedFileImpl(f, data);
    }

    /**
     * Same as a download but with no source, and returned as LoadedIdentifiedFile rather than
     * LoadedFile.
     */
    public static LoadedIdentifiedFile createJustByUserUploaded(cz.sollania.portaro.record.Record record, byte[] data, Integer creatorId) {
        IdentifiedFile f = new IdentifiedFileImpl(null);
        f.setFilename(DEFAULT_DOCUMENT_COVER_FILENAME_TEMPLATE.withParameter("recordId", record.getKindedId()).build());
        f.setName(DEFAULT_COVER_NAME);
        f.setCategory(FileCategory.CAT_COVER);
        f.setCreatorUserId(creatorId);
        f.setCreationDate(Instant.now());
        f.setLastModifierUserId(creatorId);
        f.setLastModificationDate(Instant.now());
        f.setSize(data.length);
        return new LoadedIdentifiedFileImpl(f, data);
    }

    /**
     * Keeps the image file's own name instead of the cover template. The whole file is read into a
     * byte array before the object is built.
     */
    public static LoadedFile createImportedFromFile(File imageFile, Integer creatorId) {
        byte[] data = FileUtils.getBytesOfFile(imageFile);
        IdentifiedFile f = new IdentifiedFileImpl(null);
        f.setFilename(imageFile.getName());
        f.setName(DEFAULT_COVER_NAME);
        f.setCategory(FileCategory.CAT_COVER);
        f.setSize(data.length);
        f.setCreatorUserId(creatorId);
        f.setCreationDate(Instant.now());
        f.setLastModifierUserId(creatorId);
        f.setLastModificationDate(Instant.now());
        return new LoadedIdentifiedFileImpl(f, data);
    }

    /**
     * Sets no creator, dates or source, only file name, name, category and size.
     */
    public static LoadedFile createUniversalCover(cz.sollania.portaro.record.Record document, byte[] data) {
        IdentifiedFile f = new IdentifiedFileImpl(null);
        f.setFilename(DEFAULT_DOCUMENT_UNIVERSAL_COVER_FILENAME_TEMPLATE.withParameter("recordId", document.getKindedId()).build());
        f.setName(DEFAULT_COVER_NAME);
        f.setCategory(FileCategory.CAT_COVER);
        f.setSize(data.length);
        return new LoadedIdentifiedFileImpl(f, data);
    }

}
