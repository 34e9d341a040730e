/*
 * Declares security actions for SIP2 lending, renewing and returning. Lend and renew are checked
 * against a BasicUser subject, while return is checked against the Loan itself.
 */
package cz.sollania.portaro.sip2;

import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.BasicUser;

public class Sip2SecurityActions {

    public static final Action<BasicUser> SIP2_LOAN_LEND = Action.withSubject("Sip2LoanLend", BasicUser.class);
    
    public static final Action<BasicUser> SIP2_LOAN_RENEW = Action.withSubject("Sip2LoanRenew", BasicUser.class);
        
    public static final Action<Loan> SIP2_LOAN_RETURN = Action.withSubject("Sip2LoanReturn", Loan.class);
    
}
