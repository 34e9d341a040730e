/*
 * Builds the merged document entirely in memory, then hands its bytes to the reader under the
 * given file name.
 */
package cz.sollania.portaro.commons.pdf;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import cz.sollania.portaro.commons.io.FileStreamReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Spojí PDF dokumenty (všechny stránky, v pořadí daných streamů) do jednoho a předá ho čtenáři.
 */
public class PdfMerger {

    public void mergePdfs(String fileName, List<? extends InputStream> pdfs, FileStreamReader fileStreamReader) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The target document is closed by try-with-resources before toByteArray is called, and
        // closing it is what writes the complete PDF into out. Taking the bytes inside the block
        // would give an unfinished file.
        try (PdfDocument target = new PdfDocument(new PdfWriter(out))) {
            com.itextpdf.kernel.utils.PdfMerger merger = new com.itextpdf.kernel.utils.PdfMerger(target);
            for (InputStream pdf : pdfs) {
                try (PdfDocument source = new PdfDocument(new PdfReader(pdf))) {
                    // iText numbers pages from 1, so the range 1..getNumberOfPages copies every
                    // page. Each source document is closed right after its pages are copied.
                    merger.merge(source, 1, source.getNumberOfPages());
                }
            }
        } catch (IOException e) {
            // On an IOException the error is rethrown unchecked and nothing reaches the reader.
            throw new UncheckedIOException(e);
        }
        FileStreamReader.readFromBytes(fileStreamReader, fileName, out.toByteArray());
    }
}
