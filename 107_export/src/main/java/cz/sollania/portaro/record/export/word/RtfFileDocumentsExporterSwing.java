/*
 * Exports a list of rich documents as an RTF file. The string exporter first renders the documents
 * to HTML. The Swing HTML kit parses that into a styled text document. The RTF kit then serialises
 * the whole document into an in-memory byte array, which goes to the file stream reader under the
 * stored filename.
 */
package cz.sollania.portaro.record.export.word;

import cz.sollania.portaro.commons.io.FileStreamReader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.export.ToStringExporter;
import cz.sollania.portaro.record.document.RichDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Converts the HTML produced by the string exporter into RTF using the Swing editor kits.
 */
@RequiredArgsConstructor
public class RtfFileDocumentsExporterSwing implements Exporter<List<RichDocument>> {

    @NonNull private final String filename;
    @NonNull private final ToStringExporter<List<RichDocument>> toStringExporter;

    @Override
    public void export(@NonNull List<RichDocument> documents, Department currentDepartment, Locale locale, FileStreamReader fileStreamReader) {
        try {
            String html = toStringExporter.exportToString(documents, currentDepartment, locale);

            HTMLEditorKit htmlEditorKit = new HTMLEditorKit();
            Document doc = htmlEditorKit.createDefaultDocument();
            Reader htmlReader = new StringReader(html);
            // Parsing starts at offset 0 of the fresh, empty document, so the document holds
            // exactly the parsed HTML.
            htmlEditorKit.read(htmlReader, doc, 0);

            RTFEditorKit rtfEditorKit = new RTFEditorKit();
            ByteArrayOutputStream rtfOutputStream = new ByteArrayOutputStream();
            // The range 0 to getLength covers the whole parsed document, so nothing is cut from
            // the output.
            rtfEditorKit.write(rtfOutputStream, doc, 0, doc.getLength());
            byte[] docData = rtfOutputStream.toByteArray();
            // The complete RTF is held in memory as one byte array before it is handed on together
            // with the filename.
            FileStreamReader.readFromBytes(fileStreamReader, filename, docData);
        } catch (IOException | BadLocationException e) {
            // Parsing and writing can raise IOException or BadLocationException. Both are rethrown
            // unchecked with the cause kept, because this overriding method declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public TypeDescriptor getType() {
        // Declares a List of RichDocument, matching the element type the export method accepts.
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(RichDocument.class));
    }
}
