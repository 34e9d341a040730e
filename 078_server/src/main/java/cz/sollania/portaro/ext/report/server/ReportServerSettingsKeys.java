/*
 * Declares the setting keys of the report-server integration, all under one section. They cover an
 * on/off flag, the API address, root folder ids for reports and record reports, and separate id
 * and token pairs for read and write access to the API.
 */
package cz.sollania.portaro.ext.report.server;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

public class ReportServerSettingsKeys {
	/**
	 * Every key below is created with this section name, so changing it moves all the keys
	 * together.
	 */
	public static final String SECTION_INTEG_REPORT_SERVER = "integ.reportserver";

	public static final SettingKey<Boolean> REPORT_SERVER_ENABLED = new SettingKey<>(SECTION_INTEG_REPORT_SERVER, "enabled");

	public static final  SettingKey<@NullableNotBlank String> REPORT_SERVER_API_URL = new SettingKey<>(SECTION_INTEG_REPORT_SERVER, "apiUrl");
	/**
	 * Root adresář reportů na serveru
	 */
	public static final  SettingKey<@NullableNotBlank String> REPORT_SERVER_ROOT_FOLDER = new SettingKey<>(SECTION_INTEG_REPORT_SERVER, "rootDirectory");
	/**
	 * Id klienta pro read přístup k API
	 */
	public static final  SettingKey<@NullableNotBlank String> REPORT_SERVER_READER_CLIENT_ID = new SettingKey<>(SECTION_INTEG_REPORT_SERVER, "apiReaderClientId");
	/**
	 * Pairs with the reader client id above; only the key name is held here, never a value.
	 */
	public static final  SettingKey<@NullableNotBlank String> REPORT_SERVER_READER_CLIENT_TOKEN = new SettingKey<>(SECTION_INTEG_REPORT_SERVER, "apiReaderClientToken");
	/**
	 * Id klienta pro write přístup k API
	 */
	public static final  SettingKey<@NullableNotBlank String> REPORT_SERVER_EDITOR_CLIENT_ID = new SettingKey<>(SECTION_INTEG_REPORT_SERVER, "apiEditorClientId");
	/**
	 * Pairs with the editor client id in the same way the reader token pairs with the reader id.
	 */
	public static final  SettingKey<@NullableNotBlank String> REPORT_SERVER_EDITOR_CLIENT_TOKEN = new SettingKey<>(SECTION_INTEG_REPORT_SERVER, "apiEditorClientToken");
	/**
	 * Root adresář reportů záznamů na serveru
	 */
	public static final  SettingKey<@NullableNotBlank String> REPORT_SERVER_RECORD_ROOT_FOLDER = new SettingKey<>(SECTION_INTEG_REPORT_SERVER, "recordRootDirectory");

}
