/*
 * Declares the security action that guards deleting a user's BankID link, with User as its
 * subject.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.User;

public class BankIDAuthSecurityActions {
    
    public static final Action<User> USER_BANKID_LINK_DELETE =
        Action.withSubject("UserBankIDLinkDelete", User.class);
    
}
