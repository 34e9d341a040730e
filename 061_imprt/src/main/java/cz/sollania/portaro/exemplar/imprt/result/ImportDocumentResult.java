/*
 * Collects the per-document results of one import in the order they are added, and prints them one
 * per line.
 */
package cz.sollania.portaro.exemplar.imprt.result;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Results of one import, a line per imported document.
 */
@Getter
@RequiredArgsConstructor
public class ImportDocumentResult {

    @NonNull
    private final Department department;

    @NonNull
    private final List<DocumentWithExemplarResult> results = new ArrayList<>();

    public void addResult(DocumentWithExemplarResult result) {
        results.add(result);
    }

    @Override
    public String toString() {
        // Each result is rendered by its own toString, and the results are joined with newlines.
        return StringUtil.listToString(results, "\n");
    }
}
