/*
 * Contract for handling a loan-ready notice, reporting the outcome as an ActionResponse.
 */
package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.conversation.ActionResponse;

public interface LoanReadyNoticeSender {
    ActionResponse send(LoanReadyNotice notice);
}
