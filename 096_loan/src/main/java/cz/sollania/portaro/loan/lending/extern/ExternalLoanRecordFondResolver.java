package cz.sollania.portaro.loan.lending.extern;

import cz.sollania.portaro.record.fond.Fond;

/**
 * Resolver of fond ids which belong to fond containing records representing
 * external loan resource (e.g. ereading books).
 */
public interface ExternalLoanRecordFondResolver {

    /**
     * Returns true when records of the given fond stand for external loan resources.
     */
    boolean isExternalRecord(Fond fond);

    /**
     * Default implementation always resolving as <b>false</b>.
     * <p>
     * Returns always <b>false</b>.
     */
    static ExternalLoanRecordFondResolver ofAlwaysFalse() {
        // Useful where no fond is configured as external.
        return fond -> false;
    }
}
