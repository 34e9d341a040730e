/*
 * Pairs one input row with the outcomes of importing its document and its exemplar. Lombok's
 * NonNull makes the generated constructor reject null for any of the three. toString joins only
 * the two results with " | " and leaves out the original row.
 */
package cz.sollania.portaro.exemplar.imprt.result;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.exemplar.imprt.ImportDocumentWithExemplar;
import cz.sollania.portaro.record.imprt.result.DocumentImportResult;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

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
        return StringUtil.listToString(List.of(documentImportResult, exemplarImportResult), " | ");
    }
}
