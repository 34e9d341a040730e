/*
 * Tries the given existing-document loaders in list order and returns the first record any of them
 * finds. Because the stream is lazy and findFirst stops at the first hit, loaders after that hit
 * are not called, and an empty list or no hit gives empty.
 */
package cz.sollania.portaro.record.imprt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ComposedDepartmentedExistingDocumentLoader implements DepartmentedExistingDocumentLoader {

    private final @NonNull List<DepartmentedExistingDocumentLoader> loaders;

    @Override
    public Optional<Record> getExistingDocument(ImportDocument document, Department ctx) {
        return loaders.stream()
                .map(l -> l.getExistingDocument(document, ctx))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }
}
