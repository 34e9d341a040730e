/*
 * Kinds of file views, arranged in a tree through each constant's parent, e.g. PDF under
 * RICH_DOCUMENT under DOCUMENT. A filename or extension is mapped to every view form it supports,
 * with UNKNOWN as the fallback. getParentChain and is() walk the tree upward, so a form also
 * counts as each of its ancestors.
 */
package cz.sollania.portaro.commons.file;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.lang.Nullable;

@AllArgsConstructor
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
    SPREADSHEET(null);

    /**
     * Null marks a root of the tree; the chain stops there.
     */
    @Nullable
    private final FileViewForm parent;

    public static List<FileViewForm> resolveAllByFilename(String filename) {
        return FileUtils.tryParseExtension(filename)
            .map(FileViewForm::resolveAllByFileExtension)
            .orElse(Collections.emptyList());
    }

    /**
     * Checks run independently, so an extension can yield several forms: "jpg" gives [IMAGE,
     * THUMBNAIL], "mp4" gives [VIDEO, MEDIA], "pdf" gives [PDF, THUMBNAIL] and "html" gives
     * [RICH_DOCUMENT, PLAIN_TEXT]. Null, empty or unmatched input gives [UNKNOWN].
     */
    public static List<FileViewForm> resolveAllByFileExtension(String fileExtension) {
        List<FileViewForm> res = new ArrayList<>();
        if (StringUtil.hasLength(fileExtension)) {
            fileExtension = fileExtension.toLowerCase();
            boolean image = Set.of(FileUtils.IMAGE_FILE_EXTENSIONS).contains(fileExtension);
            if (image) {
                res.add(IMAGE);
                res.add(THUMBNAIL);
            }
            boolean audio = Set.of(FileUtils.AUDIO_FILE_EXTENSIONS).contains(fileExtension);
            if (audio) {
                res.add(AUDIO);
            }
            boolean video = Set.of(FileUtils.VIDEO_FILE_EXTENSIONS).contains(fileExtension);
            if (video) {
                res.add(VIDEO);
            }
            if (video || audio) {
                res.add(MEDIA);
            }
            boolean document = "html".equalsIgnoreCase(fileExtension);
            if (document) {
                res.add(RICH_DOCUMENT);
            }
            boolean pdf = "pdf".equalsIgnoreCase(fileExtension);
            if (pdf) {
                res.add(PDF);
                res.add(THUMBNAIL);
            }
            boolean spreadsheet = Set.of(FileUtils.SPREADSHEET_FILE_EXTENSIONS).contains(fileExtension);
            if (spreadsheet) {
                res.add(SPREADSHEET);
            }
            boolean plainText = Set.of(
                "css",
                "txt",
                "properties",
                "vm",
                "vtl",
                "catalina", // tomcat catalina.policy, catalina.properties
                "xml",
                "html", // html se zobrazuje i jako plain text
                "pem", "key", "cer", "crt", // certifikaty a klice
                "json"
            ).contains(fileExtension);
            if (plainText) {
                res.add(PLAIN_TEXT);
            }
        }
        if (res.isEmpty()) {
            res.add(UNKNOWN);
        }
        return res;
    }

    /**
     * Builds the chain recursively from the root down to this form, so PDF gives [DOCUMENT,
     * RICH_DOCUMENT, PDF].
     */
    public List<FileViewForm> getParentChain() {
        List<FileViewForm> parentParentChain = parent == null ? Collections.emptyList() : parent.getParentChain();
        return ListUtil.createNewListAppending(parentParentChain, this);
    }

    /**
     * True for the form itself and for any ancestor, so PDF.is(DOCUMENT) holds but
     * DOCUMENT.is(PDF) does not.
     */
    public boolean is(FileViewForm form) {
        return getParentChain().contains(form);
    }

}
