/*
 * Pairs the source import row with the results of its document import and its exemplar import. All
 * three parts are required and non-null.
 */
package cz.sollania.portaro.importer.result;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.importer.ImportDocumentWithExemplar;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Importer result object for document with exemplar.
 */
@Getter
@RequiredArgsConstructor
public class DocumentWithExemplarResult {
    @NonNull
    private final ImportDocumentWithExemplar originalDocument;

    @NonNull
    private final DocumentImportResult documentImportResult;

    @NonNull
    private final ExemplarImportResult exemplarImportResult;

    @Override
    public String toString() {
        // Joins the document and exemplar results, each through its own toString, with " | ".
        return StringUtil.listToString(List.of(documentImportResult, exemplarImportResult), " | ");
    }
}
