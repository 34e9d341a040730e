/*
 * Declares the typed setting keys for MojeID login, all under the "auth.mojeid" section. Each key
 * pairs that section with a property name, and its type argument fixes the value type and whether
 * it may be null or blank.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

public class MojeIDAuthorizationCodeAuthSettingKeys {

    public static final String SECTION_AUTH_MOJEID = "auth.mojeid";

    public static final SettingKey<@NonNull Boolean> MOJEID_ENABLED = new SettingKey<>(SECTION_AUTH_MOJEID, "enabled");
    public static final SettingKey<@NonNull Boolean> MOJEID_SANDBOX_ENABLED = new SettingKey<>(SECTION_AUTH_MOJEID, "sandboxEnabled");

    public static final SettingKey<@NullableNotBlank String> MOJEID_CLIENT_ID = new SettingKey<>(SECTION_AUTH_MOJEID, "clientId");
    public static final SettingKey<@NullableNotBlank String> MOJEID_CLIENT_SECRET = new SettingKey<>(SECTION_AUTH_MOJEID, "clientSecret");

    /**
     * The required list and its elements are non-null, while the trusted list below carries no
     * such annotation, so readers of that key must handle null.
     */
    public static final SettingKey<@NonNull List<@NonNull String>> MOJEID_REQUIRED_PROPS = new SettingKey<>(SECTION_AUTH_MOJEID, "requiredProperties");
    public static final SettingKey<List<String>> MOJEID_TRUSTED_PROPS = new SettingKey<>(SECTION_AUTH_MOJEID, "trustedProperties");
    public static final SettingKey<@NonNull List<@NonNull String>> MOJEID_CLAIMS = new SettingKey<>(SECTION_AUTH_MOJEID, "claims");

    /**
     * The value is an unannotated Integer, so it may be absent.
     */
    public static final SettingKey<Integer> MOJEID_DEPARTMENT_FOR_REDIRECT_URL = new SettingKey<>(SECTION_AUTH_MOJEID, "departmentForRedirectUrl");
}
