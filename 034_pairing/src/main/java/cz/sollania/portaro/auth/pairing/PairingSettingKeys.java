package cz.sollania.portaro.auth.pairing;

import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

/**
 * Setting keys for account pairing, all under one section.
 */
public class PairingSettingKeys {

    public static final String SECTION_AUTH_PAIRING = "auth.pairing";

    /** Id vsech kategorii ctenare, ktere nejsou vhodne pro automaticke parovani podle emailu */
    public static final SettingKey<@NonNull List<String>> READER_CATEGORIES_NOT_ELIGIBLE_FOR_EMAIL_AUTO_PAIRING = new SettingKey(SECTION_AUTH_PAIRING, "readerCategoriesNotEligibleForEmailAutoPairing");

}
