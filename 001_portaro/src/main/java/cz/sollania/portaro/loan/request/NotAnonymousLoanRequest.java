/*
 * Narrows getRequester from LoanRequest so that the requester is marked non-null.
 */
package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Pozadavek se znamym zadatelem.
 */
public interface NotAnonymousLoanRequest extends LoanRequest {

    @Override
    @NonNull User getRequester();
}
