/*
 * Typed setting keys of the "ill" section. Each key pairs the section with a setting name, and its
 * type argument gives the value type and whether the value may be null.
 */
package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Setting keys of interlibrary loans (MVS, section "ill").
 */
public class IllSettingKeys {

    /**
     * Every key below shares this section name.
     */
    public static final String SECTION_ILL = "ill";

    public static final SettingKey<@NonNull Boolean> ILL_PORTARO_PROCESS_ENABLED = new SettingKey<>(SECTION_ILL, "portaroProcessEnabled");
    /**
     * Both default department keys hold a department id as an Integer that may be null.
     */
    public static final SettingKey<@Nullable Integer> DEFAULT_SEEKING_PROCESS_DEPARTMENT = new SettingKey<>(SECTION_ILL, "defaultSeekingProcessDepartment");
    public static final SettingKey<@Nullable Integer> DEFAULT_PROVISION_PROCESS_DEPARTMENT = new SettingKey<>(SECTION_ILL, "defaultProvisionProcessDepartment");
    /**
     * Both enum value types carry an INI_CONVERSION_TABLE mapping setting text, such as "nameOnly"
     * or "prepend", to a constant.
     */
    public static final SettingKey<@NonNull LibraryNameGenerationMode> LIBRARY_NAME_GENERATION_MODE = new SettingKey<>(SECTION_ILL, "libraryNameGenerationMode");
    public static final SettingKey<@NonNull LibraryNameSiglaInsertionMode> LIBRARY_NAME_SIGLA_INSERTION_MODE = new SettingKey<>(SECTION_ILL, "libraryNameSiglaInsertionMode");
    /**
     * The setting name is defaultRequestInterestDays, not the constant name, so search by the
     * string when tracing usage.
     */
    public static final SettingKey<@NonNull Integer> DEFAULT_MVS_REQUEST_INTEREST_DAYS = new SettingKey<>(SECTION_ILL, "defaultRequestInterestDays");
    public static final SettingKey<@NonNull Boolean> MVS_ACTIVE_ENABLED = new SettingKey<>(SECTION_ILL, "activeEnabled");
    public static final SettingKey<@NonNull Boolean> MVS_PASSIVE_ENABLED = new SettingKey<>(SECTION_ILL, "passiveEnabled");
    public static final SettingKey<@NonNull Boolean> PROVIDERS_REGISTRATION_ENABLED = new SettingKey<>(SECTION_ILL, "providersRegistrationEnabled");
    /**
     * NullableNotBlank values may be null but, when present, must not be blank.
     */
    public static final SettingKey<@NullableNotBlank String> DEFAULT_LIBRARY_READER_CATEGORY = new SettingKey<>(SECTION_ILL, "defaultLibraryReaderCategory");
    public static final SettingKey<@NullableNotBlank String> DEFAULT_LOAN_CATEGORY = new SettingKey<>(SECTION_ILL, "defaultLoanCategory");
    public static final SettingKey<@NonNull String> COMMON_REFERENCE_NUMBER_TEMPLATE = new SettingKey<>(SECTION_ILL, "commonReferenceNumberTemplate");
    /**
     * The setting names here are seekerReferenceNumberTemplate and
     * providerReferenceNumberTemplate, shorter than the constant names.
     */
    public static final SettingKey<@NullableNotBlank String> SEEKED_SEEKING_SEEKER_REFERENCE_NUMBER_TEMPLATE = new SettingKey<>(SECTION_ILL, "seekerReferenceNumberTemplate");
    public static final SettingKey<@NullableNotBlank String> PROVIDED_SEEKING_PROVIDER_REFERENCE_NUMBER_TEMPLATE = new SettingKey<>(SECTION_ILL, "providerReferenceNumberTemplate");
    public static final SettingKey<@NonNull Boolean> REFERENCE_NUMBERS_BY_YEAR = new SettingKey<>(SECTION_ILL, "referenceNumbersByYear");
    /**
     * It is stored under the setting name amountType and holds an integer id.
     */
    public static final SettingKey<@NonNull Integer> MVS_AMOUNT_TYPE_ID = new SettingKey<>(SECTION_ILL, "amountType");
}
