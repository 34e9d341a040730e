/*
 * Holds the typed boolean setting keys of payments, both under section payment.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

/**
 * Setting keys of payments (section "payment").
 */
public class PaymentSettingKeys {

    public static final String SECTION_PAYMENT = "payment";

    public static final SettingKey<@NonNull Boolean> DEPARTMENT_HIERARCHY_ENABLED = new SettingKey<>(SECTION_PAYMENT, "departmentHierarchyEnabled");
    /**
     * The constant's name and the key name differ: code uses PAYMENT_CREDIT_ENABLED, while
     * settings store creditEnabled.
     */
    public static final SettingKey<@NonNull Boolean> PAYMENT_CREDIT_ENABLED = new SettingKey<>(SECTION_PAYMENT, "creditEnabled");
}
