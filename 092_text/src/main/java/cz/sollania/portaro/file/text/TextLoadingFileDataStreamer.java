/*
 * Serves the text of a stored file as a stream. The id is loaded into a file, its text is taken
 * from the provider, and the text is streamed under a derived name, with the requested range
 * passed on.
 */
package cz.sollania.portaro.file.text;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.IdentifiedFile;

import jakarta.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Streams the text of a file (as UTF-8 text named after the file, with extension txt), given by the
 * text provider.
 */
@RequiredArgsConstructor
public class TextLoadingFileDataStreamer implements FileDataStreamer {

    @NonNull private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    @NonNull private final FileTextProvider fileTextProvider;

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        IdentifiedFile file = identifiedFileLoader.getById(id);
        String text = fileTextProvider.getText(file);
        // A file without a filename uses its id, so file 42 is streamed as 42.txt.
        String name = file.getFilename() == null ? String.valueOf(id) : file.getFilename();
        // Only the last extension is replaced: report.final.pdf becomes report.final.txt, and a
        // name with no dot or only a leading dot, such as .hidden, keeps its whole name and
        // becomes .hidden.txt.
        int dot = name.lastIndexOf('.');
        FileStreamConsumer.streamString(streamConsumer, (dot > 0 ? name.substring(0, dot) : name) + ".txt", text, range);
    }
}
