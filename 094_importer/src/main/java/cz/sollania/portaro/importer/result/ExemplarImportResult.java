/*
 * Reports how many exemplars were added for one access number.
 */
package cz.sollania.portaro.importer.result;

import lombok.Value;

/**
 * Importer result object for exemplar(s).
 */
@Value
public class ExemplarImportResult {
    String accessNumber;
    Integer countOfAddedExemplars;

    public ExemplarImportResult(String accessNumber, Integer countOfAddedExemplars) {
        this.accessNumber = accessNumber;
        this.countOfAddedExemplars = countOfAddedExemplars;
    }

    @Override
    public String toString() {
        // The count must be non-null because the comparison unboxes it. Example: count 3 and
        // number "X" give "ADD exemplar AN: X (count 3)". Count 0 gives "Exemplar EXISTS in DB AN:
        // X".
        String status = countOfAddedExemplars > 0 ? "ADD exemplar" : "Exemplar EXISTS in DB" ;
        String printAccessNumber = accessNumber != null ? String.format(" AN: %s", accessNumber) : "";
        return status + printAccessNumber + getCountString();
    }

    private String getCountString() {
        return countOfAddedExemplars > 0 ? String.format(" (count %s)", countOfAddedExemplars) : "";
    }
}
