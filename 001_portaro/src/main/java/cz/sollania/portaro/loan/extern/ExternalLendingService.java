package cz.sollania.portaro.loan.extern;

/**
 * Service for lending external resources.
 */
public interface ExternalLendingService {

    /**
     * Lends the external resource named in the command and returns a message to show on success.
     */
    ExternalLendingResult lend(ExternalLendingCommand command);
}
