/*
 * Defines a non-null Boolean setting key named enabled under the virtual payment terminal section.
 */
package cz.sollania.portaro.user.payment.provider.manual;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class ManualPaymentProviderSettingKeys {

    private static final String SECTION_PAYMENT_TERMINAL_VIRTUAL = "payment.terminal.virtual";

    public static final SettingKey<@NonNull Boolean> TERMINAL_VIRTUAL_ENABLED =
            new SettingKey<>(SECTION_PAYMENT_TERMINAL_VIRTUAL, "enabled");

}
