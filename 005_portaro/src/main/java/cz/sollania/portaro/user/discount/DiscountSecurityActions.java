package cz.sollania.portaro.user.discount;

import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.BasicUser;

/**
 * Akce schvalovani slev (zadosti ctenaru o slevu), nutne autorizovat
 */
public class DiscountSecurityActions {

    /**
     * Zobrazeni schvalovani slev
     */
    public static final Action<Void> DISCOUNT_APPROVAL_SHOW = Action.withoutSubject("DiscountApprovalShow");

    /**
     * Zobrazeni a editace schvalovani slevy daneho uzivatele
     */
    public static final Action<BasicUser> DISCOUNT_APPROVAL_SHOW_AND_EDIT = Action.withSubject("DiscountApprovalShowAndEdit", BasicUser.class);
}
