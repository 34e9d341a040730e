/*
 * Occupies the DOCX export slot for lists of rich documents but produces no file: export always
 * throws UnsupportedOperationException. Callers must therefore not route real exports here. The
 * constructor keeps the filename and the string exporter.
 */
package cz.sollania.portaro.record.export.word;

import cz.sollania.portaro.commons.io.FileStreamReader;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.export.ToStringExporter;
import cz.sollania.portaro.record.document.Document;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.TypeDescriptor;

@Slf4j
public class DocxFileDocumentsExporter implements Exporter<List<RichDocument>> {

    private final String filename;
    private final ToStringExporter<List<RichDocument>> toStringExporter;

    public DocxFileDocumentsExporter(
            String filename, Provider<String> serverUrl, ToStringExporter<List<RichDocument>> toStringExporter) {
        this.filename = filename;
        this.toStringExporter = toStringExporter;
    }

    @Override
    public void export(@NonNull List<RichDocument> documents, Department currentDepartment, Locale locale, FileStreamReader fileStreamReader) {
        // Thrown on every call, before anything is passed to the file stream reader, so no partial
        // file appears.
        throw new UnsupportedOperationException("docx format is not supported");
    }

    @Override
    public TypeDescriptor getType() {
        // The declared type is a List with Document elements; it is reported even though export
        // itself always fails.
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Document.class));
    }
}
