/*
 * Classifies how a file can be viewed, with forms arranged in a tree through each constant's
 * parent. Extension lookup returns every matching form for a file, falling back to UNKNOWN, and
 * is() walks the parent chain so a specific form also counts as each of its ancestors.
 */
package cz.sollania.portaro.commons.file;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public enum FileViewForm {

    UNKNOWN(null),

    DOCUMENT(null),
        IMAGE(null),
            THUMBNAIL(IMAGE),
        PLAIN_TEXT(DOCUMENT),
        RICH_DOCUMENT(DOCUMENT),
            PDF(RICH_DOCUMENT),

    MEDIA(null),
        AUDIO(MEDIA),
        VIDEO(MEDIA),

    ;

    /**
     * Null marks a root; IMAGE is a root here, so images are not counted as DOCUMENT.
     */
    @Nullable
    private final FileViewForm parent;

    /**
     * A name without a usable extension gives an empty list, not UNKNOWN, unlike
     * resolveAllByFileExtension.
     */
    public static List<FileViewForm> resolveAllByFilename(String filename) {
        return FileUtils.tryParseExtension(filename)
                .map(FileViewForm::resolveAllByFileExtension)
                .orElse(Collections.emptyList())
                ;
    }

    /**
     * One extension can yield several forms, e.g. "jpg" gives IMAGE and THUMBNAIL, "mp3" gives
     * AUDIO and MEDIA, "html" gives RICH_DOCUMENT and PLAIN_TEXT; "htm" and "js" match none and
     * give UNKNOWN.
     */
    public static List<FileViewForm> resolveAllByFileExtension(String fileExtension) {
        List<FileViewForm> res = new ArrayList<>();
        if (StringUtil.hasLength(fileExtension)) {
            fileExtension = fileExtension.toLowerCase();

            // IMAGE
            boolean image = Set.of(FileUtils.IMAGE_FILE_EXTENSIONS).contains(fileExtension);
            if (image) {
                res.add(IMAGE);
                res.add(THUMBNAIL);
            }

            // AUDIO
            boolean audio = Set.of(FileUtils.AUDIO_FILE_EXTENSIONS).contains(fileExtension);
            if (audio)
                res.add(AUDIO);

            // VIDEO
            boolean video = Set.of(FileUtils.VIDEO_FILE_EXTENSIONS).contains(fileExtension);
            if (video)
                res.add(VIDEO);

            // MEDIA
            if (video || audio)
                res.add(MEDIA);

            // DOCUMENT
            boolean document = "html".equalsIgnoreCase(fileExtension);
            if (document)
                res.add(RICH_DOCUMENT);

            // PDF
            boolean pdf = "pdf".equalsIgnoreCase(fileExtension);
            if (pdf) {
                res.add(PDF);
                res.add(THUMBNAIL);
            }

            // PLAIN_TEXT
            boolean plainText = Set.of("css", "txt", "properties", "vm", "vtl", "catalina", "xml", "html", "pem", "key", "cer", "crt").contains(fileExtension);
            if (plainText) {
                res.add(PLAIN_TEXT);
            }
        }

        if (res.isEmpty())
            res.add(UNKNOWN);

        return res;
    }

    public List<FileViewForm> getParentChain() {
        // Recursion ends at a root, so the chain is built from the root down through each parent,
        // e.g. PDF gives DOCUMENT, RICH_DOCUMENT, PDF.
        final List<FileViewForm> parentParentChain = parent == null ? Collections.emptyList() : parent.getParentChain();
        return ListUtil.createNewListAppending(parentParentChain, this);
    }

    /**
     * True for the form itself or any ancestor, so PDF.is(DOCUMENT) is true but DOCUMENT.is(PDF)
     * is false.
     */
    public boolean is(FileViewForm form) {
        return getParentChain().contains(form);
    }

}
