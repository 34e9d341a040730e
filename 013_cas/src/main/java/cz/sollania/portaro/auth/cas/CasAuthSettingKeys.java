/*
 * Declares the typed setting keys in the auth.cas section that configure CAS sign-in: whether it
 * is on, the CAS server and login URLs, the ticket validation protocol, and which user identifier
 * and assertion attribute are used to find the local user.
 */
package cz.sollania.portaro.auth.cas;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

/**
 * Setting keys for CAS auth.
 *
 */
public class CasAuthSettingKeys {

	public static final String SECTION_AUTH_CAS = "auth.cas";
	public static final SettingKey<@NonNull Boolean> CAS_ENABLED = new SettingKey<>(SECTION_AUTH_CAS, "enabled");
	public static final SettingKey<String> CAS_SYSTEM_URL = new SettingKey<>(SECTION_AUTH_CAS, "systemUrl");
	public static final SettingKey<String> CAS_LOGIN_URL = new SettingKey<>(SECTION_AUTH_CAS, "loginUrl");
	/**
	 * Typed as the enum rather than a string, so a stored value is one of SAML11 or CAS20.
	 */
	public static final SettingKey<@NonNull CasTicketValidatorProtocol> CAS_TICKET_VALIDATOR_PROTOCOL = new SettingKey<>(SECTION_AUTH_CAS, "ticketValidatorProtocol");
	public static final SettingKey<@NonNull String> CAS_USER_IDENTIFIER = new SettingKey<>(SECTION_AUTH_CAS, "userIdentifier");
	public static final SettingKey<@NonNull String> CAS_USER_ASSERTION_ATTRIBUTE = new SettingKey<>(SECTION_AUTH_CAS, "userAssertionAttribute");

}
