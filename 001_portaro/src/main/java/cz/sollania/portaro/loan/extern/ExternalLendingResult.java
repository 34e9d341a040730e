package cz.sollania.portaro.loan.extern;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

/**
 * Result of a lending of external resource-based loan.
 * <p>
 * Fields:
 * <ul>
 *     <li><b>richText</b> - Technical/infographic message indicating successful execution.</li>
 * </ul>
 *
 * @param richText Technical/infographic message indicating successful execution.
 */
public record ExternalLendingResult(@NonNull Text richText) {
}
