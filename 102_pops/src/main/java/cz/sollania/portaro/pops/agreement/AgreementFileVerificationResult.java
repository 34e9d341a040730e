/*
 * Outcome of verifying an agreement file: a success flag plus a localized message.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.localization.Text;

public record AgreementFileVerificationResult(boolean success, Text message) {}
