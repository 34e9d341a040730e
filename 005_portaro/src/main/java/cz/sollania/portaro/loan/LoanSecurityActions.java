/*
 * Declares the loan permission actions as shared constants. Each pairs a string code with the
 * subject type that a permission check receives, and actions made with withoutSubject carry Void.
 * A caller passes the constant together with a subject of the matching type, so the generic
 * parameter ties each check to the object it is judged on.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.loan.migration.LoanMigrationCommand;
import cz.sollania.portaro.loan.mvs.ActiveMvsRequestCommand;
import cz.sollania.portaro.loan.request.NotAnonymousLoanRequest;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.BasicUser;

/**
 * Akce vypujcek overovane opravnenim. Typ je predmet akce, Void u akci bez predmetu.
 */
public class LoanSecurityActions {

    /**
     * Checked without a subject, so the decision cannot depend on whose loans are searched.
     */
    public static final Action<Void> LOAN_SEARCH = Action.withoutSubject("LoanSearch");

    /**
     * Predmetem je ctenar, jehoz vypujcky se zobrazuji.
     */
    public static final Action<BasicUser> LOANS_SHOW_USER_LOANS = Action.withSubject("LoansShowUserLoans", BasicUser.class);

    /**
     * The subject is the Record whose loans are shown, unlike LOANS_SHOW_USER_LOANS, which takes
     * the reader.
     */
    public static final Action<Record> LOANS_SHOW_OF_DOCUMENT = Action.withSubject("LoansShowOfDocument", Record.class);

    /**
     * Predmetem je ctenar, kteremu se pujcuje.
     */
    public static final Action<BasicUser> LOAN_LEND = Action.withSubject("LoanLend", BasicUser.class);

    /**
     * The internal, forced internal and external lending actions all take the reader as subject,
     * like LOAN_LEND.
     */
    public static final Action<BasicUser> LOAN_LEND_INTERNAL = Action.withSubject("LoanLendInternal", BasicUser.class);

    public static final Action<BasicUser> LOAN_LEND_INTERNAL_FORCE = Action.withSubject("LoanLendInternalForce", BasicUser.class);

    public static final Action<BasicUser> LOAN_LEND_EXTERNAL = Action.withSubject("LoanLendExternal", BasicUser.class);

    /**
     * LOAN_RETURN_ANY has no subject, while LOAN_RETURN takes the concrete Loan being returned.
     */
    public static final Action<Void> LOAN_RETURN_ANY = Action.withoutSubject("LoanReturnAny");

    public static final Action<Loan> LOAN_RETURN = Action.withSubject("LoanReturn", Loan.class);

    /**
     * Zruseni cekajici vypujcky (rezervace, objednavky); null predmet = jakakoli vypujcka.
     */
    public static final Action<Loan> LOAN_CANCEL = Action.withSubject("LoanCancel", Loan.class);

    /**
     * Predmetem je ctenar, jehoz vypujcky se prodluzuji.
     */
    public static final Action<BasicUser> LOAN_RENEW = Action.withSubject("LoanRenew", BasicUser.class);

    public static final Action<NotAnonymousLoanRequest> LOAN_REQUEST_STANDARD = Action.withSubject("LoanRequestStandard", NotAnonymousLoanRequest.class);

    /**
     * The local-book request is judged on the whole ActiveMvsRequestCommand, while the remote-book
     * request is judged only on the reader.
     */
    public static final Action<ActiveMvsRequestCommand> LOAN_REQUEST_MVS_LOCAL_BOOK = Action.withSubject("LoanRequestMvsLocalBook", ActiveMvsRequestCommand.class);

    public static final Action<BasicUser> LOAN_REQUEST_MVS_REMOTE_BOOK = Action.withSubject("LoanRequestMvsRemoteBook", BasicUser.class);

    public static final Action<BasicUser> LOAN_MIGRATE_FROM_USER_TO_ANY = Action.withSubject("LoanMigrateFromUserToAny", BasicUser.class);

    /**
     * LOAN_MIGRATE is judged on the migration command, while LOAN_MIGRATE_FROM_USER_TO_ANY is
     * judged only on the source reader.
     */
    public static final Action<LoanMigrationCommand> LOAN_MIGRATE = Action.withSubject("LoanMigrate", LoanMigrationCommand.class);
}
