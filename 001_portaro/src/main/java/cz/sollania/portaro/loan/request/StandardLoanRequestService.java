/*
 * Contract for passing a standard loan request on to the system that processes it.
 */
package cz.sollania.portaro.loan.request;

import lombok.NonNull;

public interface StandardLoanRequestService {

    void sendRequest(@NonNull StandardLoanRequest loanRequest);
}
