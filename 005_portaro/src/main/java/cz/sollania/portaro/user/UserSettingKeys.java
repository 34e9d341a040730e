/*
 * Declares typed keys for the settings in the user section. Each key pairs the section name with a
 * setting name. Its type parameter gives the value type callers read, and the nullness annotation
 * on that type says whether a value may be missing.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.barcode.BarCodeType;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Setting keys of users (section "user").
 */
public class UserSettingKeys {

    /**
     * Every key below is built with this section, so changing it moves all of them at once.
     */
    public static final String SECTION_USER = "user";

    public static final SettingKey<@NonNull Boolean> USER_WITH_NET_ID_IS_EXTERNAL = new SettingKey<>(SECTION_USER, "userWithNetIdIsExternal");
    public static final SettingKey<@NonNull Boolean> USER_WITH_GUID_IS_EXTERNAL = new SettingKey<>(SECTION_USER, "userWithGuidIsExternal");
    public static final SettingKey<@NonNull Boolean> USER_DISCOUNT_REQUEST_ENABLED = new SettingKey<>(SECTION_USER, "discountRequestEnabled");
    public static final SettingKey<@NullableNotBlank String> USER_NEW_DISCOUNT_REQUEST_NOTIFY_EMAIL = new SettingKey<>(SECTION_USER, "newDiscountRequestNotifyEmail");
    public static final SettingKey<@NonNull Boolean> NO_INTERNET_ACCESS_FOR_FULL_REGISTRATION_USER = new SettingKey<>(SECTION_USER, "noInternetAccessForFullRegistrationUser");
    public static final SettingKey<@NonNull Boolean> DISABLE_AUTOMATIC_REGISTRATION_DEBT_GENERATION = new SettingKey<>(SECTION_USER, "disableAutomaticRegistrationDebtGeneration");
    /**
     * The password rule is held as a regular expression string, not as a compiled pattern.
     */
    public static final SettingKey<@NonNull String> USER_PASSWORD_REGEX = new SettingKey<>(SECTION_USER, "passwordRegex");
    public static final SettingKey<@NonNull Integer> USER_BARCODE_CORE_MAX_LENGTH = new SettingKey<>(SECTION_USER, "barcodeCoreMaxLength");
    public static final SettingKey<@Nullable Integer> USER_DEFAULT_DEPARTMENT = new SettingKey<>(SECTION_USER, "defaultDepartment");
    public static final SettingKey<@NonNull String> USER_BARCODE_PREFIX = new SettingKey<>(SECTION_USER, "barcodePrefix");
    /**
     * List-valued keys: the employee categories and the bar code types are each read as one whole
     * list.
     */
    public static final SettingKey<@NonNull List<String>> EMPLOYEE_READER_CATEGORIES = new SettingKey<>(SECTION_USER, "employeeReaderCategories");
    public static final SettingKey<@NonNull List<BarCodeType>> USER_BARCODE_TYPES = new SettingKey<>(SECTION_USER, "barcodeTypes");
    public static final SettingKey<@NonNull Boolean> CREATE_LINKED_USER_RECORD = new SettingKey<>(SECTION_USER, "createLinkedUserRecord");
}
