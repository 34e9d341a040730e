/*
 * Outcome of importing exemplars for one access number: the exemplars involved and how many were
 * added. toString renders it for logs, for example "ADD exemplar AN: A1 (count 2)".
 */
package cz.sollania.portaro.exemplar.imprt.result;

import cz.sollania.portaro.exemplar.Exemplar;

import java.util.List;

public record ExemplarImportResult(
        String accessNumber,
        List<Exemplar> exemplars,
        Integer countOfAddedExemplars
) {

    @Override
    public String toString() {
        // A count of zero or less reads as already existing. A null count fails here on unboxing.
        String status = countOfAddedExemplars > 0 ? "ADD exemplar" : "Exemplar EXISTS in DB";
        String printAccessNumber = accessNumber != null ? String.format(" AN: %s", accessNumber) : "";
        return status + printAccessNumber + getCountString();
    }

    private String getCountString() {
        return countOfAddedExemplars > 0 ? String.format(" (count %s)", countOfAddedExemplars) : "";
    }
}
