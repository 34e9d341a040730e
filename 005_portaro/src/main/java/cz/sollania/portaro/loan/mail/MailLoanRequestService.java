/*
 * Contract for sending a mailed loan request on behalf of a given department.
 */
package cz.sollania.portaro.loan.mail;

import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public interface MailLoanRequestService {

    void send(@NonNull Department department, @NonNull MailLoanRequestCommand request);
}
