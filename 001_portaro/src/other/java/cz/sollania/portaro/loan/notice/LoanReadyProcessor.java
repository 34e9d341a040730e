package cz.sollania.portaro.loan.notice;

import cz.sollania.portaro.conversation.ActionResponse;

/**
 * Handles a loan that became ready for a waiting user and returns the outcome shown to the client.
 */
public interface LoanReadyProcessor {

    /**
     * @return ActionResponse for interaction with a client
     */
    ActionResponse process(LoanReadyNotice loanReadyNotice);

}
