/*
 * Classifies a BankID login into an event id from BankIDLoginEventType by comparing the scopes
 * that were requested with the values the response actually carries. A scope counts only when it
 * was requested and at least one of its fields is non-null. The profile variant tries tiers from
 * richest to plainest, identify-plus, identify, then connect, so the first tier with any match
 * wins, and falls back to RELOAD only for an empty scope; the userinfo variant only tells identify
 * from connect.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.bankid.reponse.BankIDProfileResponse;
import cz.sollania.portaro.auth.bankid.reponse.BankIDUserInfoResponse;
import cz.sollania.portaro.token.Scope;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static cz.sollania.portaro.auth.bankid.BankIDScopes.*;

public class BankIDLoginEventNameResolver {

    /**
     * Here gender is the only deciding field; any other outcome, including an empty scope, yields
     * CONNECT.
     */
    public String resolve(BankIDUserInfoResponse userInfo, Scope scopes) {
        var allScopes = getScopes(scopes);

        // Requested and present gender means identification, otherwise it is a plain connect
        return isScopeRequestedAndValuePresent(PROFILE_GENDER, allScopes, userInfo.gender())
                ? BankIDLoginEventType.IDENTIFY.getId()
                : BankIDLoginEventType.CONNECT.getId()
                ;
    }

    public String resolve(BankIDProfileResponse userInfo, Scope scopes) {
        var allScopes = getScopes(scopes);

        // Order decides the result: with OPENID and PROFILE_IDCARDS requested and both sub and
        // idcards non-null, the identify-plus check matches first and IDENTIFY_PLUS is returned.
        if (isIdentifyPlusService(userInfo, allScopes)) {
            return BankIDLoginEventType.IDENTIFY_PLUS.getId();
        } else if (isIdentifyService(userInfo, allScopes)) {
            return BankIDLoginEventType.IDENTIFY.getId();
        } else if (isConnectService(userInfo, allScopes)) {
            return BankIDLoginEventType.CONNECT.getId();
        } else if (scopes.isEmpty()) {
            // If no scope is present, it is a reload
            return BankIDLoginEventType.RELOAD.getId();
        } else {
            // Reached when scopes were requested but none of the tier scopes has a non-null value
            // in the response, or only scopes outside the three tiers were requested.
            throw new IllegalStateException("Unknown BankID service");
        }
    }

    private List<BankIDScopes> getScopes(Scope scopes) {
        // Scope strings become BankIDScopes constants through the codebook, so the checks below
        // compare constants, not strings.
        return scopes.stream().map(CODEBOOK::getById).toList();
    }

    private boolean isConnectService(BankIDProfileResponse userInfo, List<BankIDScopes> allScopes) {
        boolean isConnect = false;

        // Using |= evaluates every check, but the result equals an OR: true as soon as any
        // requested scope has data.
        isConnect |= isScopeRequestedAndValuePresent(OPENID, allScopes, userInfo.sub());
        // One scope can cover several fields; PROFILE_BIRTHDATE counts even if only age is
        // non-null.
        isConnect |= isScopeRequestedAndValuePresent(PROFILE_BIRTHDATE, allScopes, userInfo.birthDate(), userInfo.age(), userInfo.deathDate());
        isConnect |= isScopeRequestedAndValuePresent(PROFILE_EMAIL, allScopes, userInfo.email());
        isConnect |= isScopeRequestedAndValuePresent(PROFILE_NAME, allScopes, userInfo.givenName(), userInfo.familyName(), userInfo.middleName(), userInfo.preferredUsername());
        isConnect |= isScopeRequestedAndValuePresent(PROFILE_PHONENUMBER, allScopes, userInfo.phoneNumber());
        isConnect |= isScopeRequestedAndValuePresent(PROFILE_UPDATEDAT, allScopes, userInfo.updatedAt());

        return isConnect;
    }

    /**
     * Same accumulation as the connect check, over the identify-tier scopes.
     */
    private boolean isIdentifyService(BankIDProfileResponse userInfo, List<BankIDScopes> allScopes) {
        boolean isIdentify = false;

        isIdentify |= isScopeRequestedAndValuePresent(PROFILE_ADDRESSES, allScopes, userInfo.addresses());
        isIdentify |= isScopeRequestedAndValuePresent(PROFILE_BIRTHNUMBER, allScopes, userInfo.birthNumber());
        isIdentify |= isScopeRequestedAndValuePresent(PROFILE_GENDER, allScopes, userInfo.gender());
        isIdentify |= isScopeRequestedAndValuePresent(PROFILE_PAYMENT_ACCOUNTS, allScopes, userInfo.paymentAccounts(), userInfo.paymentAccountsDetails());
        isIdentify |= isScopeRequestedAndValuePresent(PROFILE_TITLES, allScopes, userInfo.titlePrefix(), userInfo.titleSuffix());

        return isIdentify;
    }

    /**
     * Same accumulation, over the identify-plus scopes, which are checked first.
     */
    private boolean isIdentifyPlusService(BankIDProfileResponse userInfo, List<BankIDScopes> allScopes) {
        boolean isIdentifyPlus = false;

        isIdentifyPlus |= isScopeRequestedAndValuePresent(PROFILE_BIRTHPLACE_NATIONALITY, allScopes, userInfo.birthplace(), userInfo.birthCountry(), userInfo.nationalities());
        isIdentifyPlus |= isScopeRequestedAndValuePresent(PROFILE_IDCARDS, allScopes, userInfo.idcards());
        isIdentifyPlus |= isScopeRequestedAndValuePresent(PROFILE_LEGALSTATUS, allScopes, userInfo.majority(), userInfo.pep(), userInfo.limitedLegalCapacity());
        isIdentifyPlus |= isScopeRequestedAndValuePresent(PROFILE_MARITALSTATUS, allScopes, userInfo.maritalStatus());

        return isIdentifyPlus;
    }

    /**
     * Java prefers this non-varargs overload for single-value calls, so one field is checked
     * directly for null.
     */
    private <E> boolean isScopeRequestedAndValuePresent(BankIDScopes scope, List<BankIDScopes> allScopes, E value) {
        return allScopes.contains(scope) && value != null;
    }

    private <E> boolean isScopeRequestedAndValuePresent(BankIDScopes scope, List<BankIDScopes> allScopes, E... value) {
        // With several fields, one non-null field is enough; e.g. titlePrefix null and titleSuffix
        // set still counts PROFILE_TITLES.
        return allScopes.contains(scope) && Arrays.stream(value).anyMatch(Objects::nonNull);
    }
}
