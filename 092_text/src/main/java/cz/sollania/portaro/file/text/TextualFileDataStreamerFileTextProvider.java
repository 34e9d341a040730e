/*
 * Provides the text of plain-text files by loading their stored data as a string through the
 * streamer; supports accepts only files with the plain-text form.
 */
package cz.sollania.portaro.file.text;

import cz.sollania.portaro.commons.file.FileViewForm;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.file.IdentifiedFile;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The text of a plain text file is its own data (read as UTF-8).
 */
@RequiredArgsConstructor
public class TextualFileDataStreamerFileTextProvider implements FileTextProvider {

    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public boolean supports(@NonNull IdentifiedFile file) {
        return file.hasForm(FileViewForm.PLAIN_TEXT);
    }

    @Override
    public @NonNull String getText(@NonNull IdentifiedFile file) {
        // The file must have an id; without one a NullPointerException is thrown before any data
        // is loaded.
        return FileDataStreamerHelper.loadDataToString(fileDataStreamer, Objects.requireNonNull(file.getId()));
    }
}
