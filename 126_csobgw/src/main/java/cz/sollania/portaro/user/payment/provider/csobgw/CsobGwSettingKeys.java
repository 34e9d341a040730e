package cz.sollania.portaro.user.payment.provider.csobgw;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

public class CsobGwSettingKeys {

    private static final String SECTION_INTEG_CSOBGW = "integ.csobgw";

    /**
     * <code>true</code> pouze pro dané oddělení využívá modul Platební brána ČSOB,
     * <code>false</code> nebo neexistující hodnota, nepoužívá se (výchozí)
     */
    public static final SettingKey<@NonNull Boolean> CSOBGW_ENABLED
            = new SettingKey<>(SECTION_INTEG_CSOBGW, "enabled");

    /**
     * Zda se používá produkční prostředí platební brány
     */
    public static final SettingKey<@NonNull Boolean> CSOBGW_PROD_ENVIROMENT
            = new SettingKey<>(SECTION_INTEG_CSOBGW, "prodEnabled");

    /**
     * Identifikátor obchodníka v platební bráně
     */
    public static final SettingKey<@NullableNotBlank String> CSOBGW_MERCHANT_ID
            = new SettingKey<>(SECTION_INTEG_CSOBGW, "merchantId");

}
