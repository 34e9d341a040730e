/*
 * Fills the notice sender contract for a generated notice file, but every call to send throws
 * UnsupportedOperationException without using its input.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Generátor souboru s oznámením (zatím nepodporováno).
 */
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class LoanReadyNoticeFileGenerator implements LoanReadyNoticeSender {

    @NonNull ContextualProvider<Department, String> serverUrlProvider;

    @Override
    public LoanReadyNoticeSendResult send(LoanReadyNotice notice) {
        // No LoanReadyNoticeSendResult is ever returned, so callers choosing this sender must
        // handle the exception themselves.
        throw new UnsupportedOperationException("Generování pdf s rezervací není v eVerbisu podporováno");
    }

}
