/*
 * Lists the BankID OAuth2 scope strings as constants, each identified by its exact wire value such
 * as "profile.email". toString returns that id, so a constant prints as its scope string. CODEBOOK
 * finds a constant from its id.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public enum BankIDScopes implements Identified<String> {

    OPENID("openid"),
    NOTIFICATION_CLAIMS_UPDATED("notification.claims_updated"),
    OFFLINE_ACCESS("offline_access"),
    PROFILE_ADDRESSES("profile.addresses"),
    PROFILE_BIRTHDATE("profile.birthdate"),
    PROFILE_BIRTHNUMBER("profile.birthnumber"),
    PROFILE_BIRTHPLACE_NATIONALITY("profile.birthplaceNationality"),
    PROFILE_EMAIL("profile.email"),
    PROFILE_GENDER("profile.gender"),
    PROFILE_IDCARDS("profile.idcards"),
    PROFILE_LEGALSTATUS("profile.legalstatus"),
    PROFILE_LOCALE("profile.locale"),
    PROFILE_MARITALSTATUS("profile.maritalstatus"),
    PROFILE_NAME("profile.name"),
    PROFILE_PAYMENT_ACCOUNTS("profile.paymentAccounts"),
    PROFILE_PHONENUMBER("profile.phonenumber"),
    PROFILE_TITLES("profile.titles"),
    PROFILE_UPDATEDAT("profile.updatedat"),
    PROFILE_ZONEINFO("profile.zoneinfo"),
    PROFILE_VERIFICATION("profile.verification");

    /**
     * Built from values() when the class loads, so any constant added to the enum is registered in
     * the codebook automatically.
     */
    public static final Codebook<BankIDScopes, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull String id;

    @Override
    public String toString() {
        return id;
    }
}
