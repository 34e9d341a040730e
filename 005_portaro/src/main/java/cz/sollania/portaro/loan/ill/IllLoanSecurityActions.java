package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.loan.request.GenericLoanRequest;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.BasicUser;

/**
 * Akce meziknihovních služeb (MVS, hledání dokumentu v jiných knihovnách) pro kontrolu oprávnění.
 */
public class IllLoanSecurityActions {

    public static final Action<Void> SEEKING_SEARCH = Action.withoutSubject("SeekingSearch");

    public static final Action<Void> PROVIDED_SEEKING_SEARCH = Action.withoutSubject("ProvidedSeekingSearch");

    /**
     * Založení požadavku na MVS za daného žadatele.
     */
    public static final Action<BasicUser> SEEKING_REQUEST_CREATE_OF_REQUESTER = Action.withSubject("SeekingRequestCreateOfRequester", BasicUser.class);

    /**
     * Založení požadavku na MVS konkrétního dokumentu (z nabídky dostupnosti).
     */
    public static final Action<GenericLoanRequest> SEEKING_PROVISION_REQUEST_CREATE = Action.withSubject("SeekingProvisionRequestCreate", GenericLoanRequest.class);
}
