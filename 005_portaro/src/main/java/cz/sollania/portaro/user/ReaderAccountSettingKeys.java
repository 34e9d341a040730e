/*
 * Declares the settings as constants, each built from the same section and its own key name and
 * typed by the value it holds. The age limits are nullable integers. The reader category ids and
 * the procedure name are strings annotated NullableNotBlank. The switches are non-null booleans,
 * and the unchangeable categories are a non-null list.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Setting keys of reader accounts (section "user.readerAccount"): automatic reader categories by
 * age and status, registration and trust of external data.
 */
public class ReaderAccountSettingKeys {

    /**
     * Every key below is built from this section, so renaming it moves all of them together.
     */
    public static final String SECTION_READER_ACCOUNT = "user.readerAccount";

    /**
     * Declared nullable, so a reader of this key must handle a missing limit.
     */
    public static final SettingKey<@Nullable Integer> READER_ACCOUNT_RETIREE_AGE_LIMIT = new SettingKey<>(SECTION_READER_ACCOUNT, "retireeAgeLimit");
    public static final SettingKey<@NullableNotBlank String> READER_ACCOUNT_RETIREE_READER_CATEGORY_ID = new SettingKey<>(SECTION_READER_ACCOUNT, "retireeReaderCategory");
    public static final SettingKey<@Nullable Integer> READER_ACCOUNT_CHILD_AGE_LIMIT = new SettingKey<>(SECTION_READER_ACCOUNT, "childAgeLimit");
    public static final SettingKey<@Nullable Integer> READER_ACCOUNT_STUDENT_NOT_VERIFIED_AGE_LIMIT = new SettingKey<>(SECTION_READER_ACCOUNT, "studentNotVerifiedAgeLimit");
    public static final SettingKey<@Nullable Integer> READER_ACCOUNT_STUDENT_AGE_LIMIT = new SettingKey<>(SECTION_READER_ACCOUNT, "studentAgeLimit");
    public static final SettingKey<@NullableNotBlank String> READER_ACCOUNT_CHILD_READER_CATEGORY_ID = new SettingKey<>(SECTION_READER_ACCOUNT, "childReaderCategory");
    public static final SettingKey<@NullableNotBlank String> READER_ACCOUNT_STUDENT_READER_CATEGORY_ID = new SettingKey<>(SECTION_READER_ACCOUNT, "studentReaderCategory");
    public static final SettingKey<@NullableNotBlank String> READER_ACCOUNT_TEACHER_READER_CATEGORY_ID = new SettingKey<>(SECTION_READER_ACCOUNT, "teacherReaderCategory");
    public static final SettingKey<@NullableNotBlank String> READER_ACCOUNT_BLIND_READER_CATEGORY_ID = new SettingKey<>(SECTION_READER_ACCOUNT, "blindReaderCategory");
    public static final SettingKey<@NullableNotBlank String> READER_ACCOUNT_ZTP_READER_CATEGORY_ID = new SettingKey<>(SECTION_READER_ACCOUNT, "ztpReaderCategory");
    public static final SettingKey<@NullableNotBlank String> READER_ACCOUNT_CHILD_ZTP_READER_CATEGORY_ID = new SettingKey<>(SECTION_READER_ACCOUNT, "childZtpReaderCategory");
    /**
     * Non-null list of category ids, unlike the single nullable category keys above.
     */
    public static final SettingKey<@NonNull List<String>> READER_ACCOUNT_UNCHANGEABLE_READER_CATEGORIES = new SettingKey<>(SECTION_READER_ACCOUNT, "unchangeableReaderCategories");
    public static final SettingKey<@NonNull Boolean> FORCE_PAYMENT_BEFORE_EXTENDING_REGISTRATION_PERIOD = new SettingKey<>(SECTION_READER_ACCOUNT, "forcePaymentBeforeExtendingRegistrationPeriod");
    public static final SettingKey<@NonNull Boolean> ENABLE_AUTOMATIC_READER_CATEGORY_RESOLVER = new SettingKey<>(SECTION_READER_ACCOUNT, "automaticReaderCategoryResolverEnabled");
    public static final SettingKey<@NonNull Boolean> INTERNAL_SOURCE_IS_TRUSTED = new SettingKey<>(SECTION_READER_ACCOUNT, "internalSourceIsTrusted");
    public static final SettingKey<@NonNull Boolean> ADD_NOTE_FOR_EXTERNAL_REGISTRATION = new SettingKey<>(SECTION_READER_ACCOUNT, "addNoteForExternalRegistration");
    /**
     * A string key like the category ids, naming a procedure rather than a category.
     */
    public static final SettingKey<@NullableNotBlank String> PROCEDURE_NAME_FOR_CUSTOM_FULL_REGISTRATION_BARCODE = new SettingKey<>(SECTION_READER_ACCOUNT, "procedureNameForCustomFullRegistrationBarcode");
}
