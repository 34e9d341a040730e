/*
 * Merges several stored files into one PDF. Each identified file's data is loaded completely into
 * memory by its id and wrapped in a byte stream, in list order. The streams go to the PDF merger,
 * which writes the merged result through the given reader, and are closed afterwards.
 */
package cz.sollania.portaro.view.web.stream;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamerHelper;
import cz.sollania.portaro.commons.io.FileStreamReader;
import cz.sollania.portaro.commons.io.StreamUtils;
import cz.sollania.portaro.commons.pdf.PdfMerger;
import cz.sollania.portaro.file.IdentifiedFile;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Třída pro nahrání identifikovaných souborů a načtení jejich obsahů k předání do mergeru PDF z "commons" jako byte[]
 * Následně přesměruje obsah na předaný stream
 */
@AllArgsConstructor
public class PdfByIdentifiedFilesMerger {

    @NonNull
    private final PdfMerger pdfMerger;

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    public void mergePdfs(String fileName, List<IdentifiedFile> identifiedFiles, FileStreamReader fileStreamReader) {
        var inputStreams = identifiedFiles.stream()
            .map(file -> {
                // Every file is read whole before merging starts, so memory use grows with the
                // total size of all files.
                var bytes = FileDataStreamerHelper.loadDataToBytes(fileDataStreamer, file.getId());
                return new ByteArrayInputStream(bytes);
            })
            .toList();
        pdfMerger.mergePdfs(fileName, inputStreams, fileStreamReader);
        // Runs only after mergePdfs returns normally.
        StreamUtils.quietCloseAll(inputStreams.toArray(Closeable[]::new));
    }

}
