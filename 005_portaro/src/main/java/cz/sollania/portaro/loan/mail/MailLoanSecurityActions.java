package cz.sollania.portaro.loan.mail;

import cz.sollania.portaro.security.Action;

public class MailLoanSecurityActions {

    /**
     * Pozadavek na vypujcku e-mailem (na jakykoli dokument).
     */
    public static final Action<Void> ANY_LOAN_REQUEST_MAIL = Action.withoutSubject("AnyLoanRequestMail");
}
