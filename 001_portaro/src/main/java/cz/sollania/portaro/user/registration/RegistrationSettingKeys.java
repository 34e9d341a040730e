/*
 * Holds the setting keys of the reader registration section. Each key pairs the shared section
 * name with its own key name and is typed by its value.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

/**
 * Setting keys of reader registration (section "registration").
 */
public class RegistrationSettingKeys {

    /**
     * The section name shared by both keys below, so changing it moves both.
     */
    public static final String SECTION_REGISTRATION = "registration";

    public static final SettingKey<@NonNull Boolean> EXTERNAL_FULL_REGISTRATION_ENABLED = new SettingKey<>(SECTION_REGISTRATION, "externalFullRegistrationEnabled");
    public static final SettingKey<@NonNull List<String>> NOT_AUTO_EXTENDING_CATEGORIES_ON_REGISTRATION = new SettingKey<>(SECTION_REGISTRATION, "notAutoExtendingCategories");
}
