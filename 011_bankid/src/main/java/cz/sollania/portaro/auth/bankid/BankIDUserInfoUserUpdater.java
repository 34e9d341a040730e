/*
 * Applies BankID user-info to an existing local user: the populator turns the result into an edit
 * command and the merger registered for AuthPairingProvider.BANKID merges it into the user, acting
 * as the BankID system user with absolute authenticity.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.AuthPairingProvider;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.merge.UserMerger;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BankIDUserInfoUserUpdater {

    @NonNull
    private final Provider<@NonNull User> bankIDUserProvider;

    @NonNull
    private final BankIDUserInfoDataPopulator bankIDUserInfoDataPopulator;

    /**
     * Must hold an entry for AuthPairingProvider.BANKID, since update looks it up on every call.
     */
    @NonNull
    private final Map<AuthPairingProvider, UserMerger<Department>> userMergerByAuthPairingProviderMap;

    /**
     * Returns the user produced by the merger.
     */
    public User update(Department ctx, User user, BankIDUserInfoResult userInfoResult) {
        UserAuthentication bankIDCurrentAuth = CurrentAuth.createWithAbsoluteAuthenticity(bankIDUserProvider.get());
        PersonEditationCommand populate = bankIDUserInfoDataPopulator.populate(ctx, userInfoResult);
        return userMergerByAuthPairingProviderMap.get(AuthPairingProvider.BANKID).merge(ctx, bankIDCurrentAuth, populate, user);
    }

}
