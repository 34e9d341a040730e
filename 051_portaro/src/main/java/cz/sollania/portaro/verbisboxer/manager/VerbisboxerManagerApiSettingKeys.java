/*
 * Setting keys of section "verbisboxer". VerbisboxerManagerConfig reads the four API keys per
 * department to build the manager client. The three flags are plain boolean switches.
 */
package cz.sollania.portaro.verbisboxer.manager;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

/**
 * Setting keys of the Verbisboxer (book box) manager API (section "verbisboxer").
 */
public class VerbisboxerManagerApiSettingKeys {

    public static final String SECTION_VERBISBOXER = "verbisboxer";

    public static final SettingKey<@NonNull Boolean> VERBISBOXER_ENABLED = new SettingKey<>(SECTION_VERBISBOXER, "enabled");
    public static final SettingKey<@NonNull Boolean> VERBISBOXER_ON_THE_FLY_LOANS_ENABLED = new SettingKey<>(SECTION_VERBISBOXER, "onTheFlyLoansEnabled");
    public static final SettingKey<@NonNull Boolean> VERBISBOXER_ON_THE_FLY_RETURNS_ENABLED = new SettingKey<>(SECTION_VERBISBOXER, "onTheFlyReturnsEnabled");
    /**
     * Base URL that every manager request path is resolved against.
     */
    public static final SettingKey<@NonNull String> VERBISBOXER_API_URL = new SettingKey<>(SECTION_VERBISBOXER, "apiUrl");
    /**
     * Token endpoint, called only when a client id is set.
     */
    public static final SettingKey<@NonNull String> VERBISBOXER_API_TOKEN_URL = new SettingKey<>(SECTION_VERBISBOXER, "apiTokenUrl");
    /**
     * May be null but not blank. A null client id makes the client call the manager without an
     * access token.
     */
    public static final SettingKey<@NullableNotBlank String> VERBISBOXER_API_CLIENT_ID = new SettingKey<>(SECTION_VERBISBOXER, "apiClientId");
    /**
     * Paired with the client id for the OAuth2 client-credentials grant.
     */
    public static final SettingKey<@NullableNotBlank String> VERBISBOXER_API_CLIENT_SECRET = new SettingKey<>(SECTION_VERBISBOXER, "apiClientSecret");
}
