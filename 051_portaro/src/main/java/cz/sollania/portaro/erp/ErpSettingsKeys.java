/*
 * Holds typed setting keys, each pairing the shared section name with a key name; the type
 * parameter fixes which value type reading that setting yields.
 */
package cz.sollania.portaro.erp;

import cz.sollania.portaro.erp.data.dataview.ErpCustomDataViewPagesHolder;
import cz.sollania.portaro.erp.data.homepage.ErpHomepageLinkCardsHolder;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

/**
 * Setting keys of the ERP part (section "erp").
 */
public class ErpSettingsKeys {

    /**
     * All three keys below use this section, so changing it moves all of them to another section.
     */
    public static final String SECTION_ERP = "erp";

    public static final SettingKey<@NonNull Boolean> WORK_REPORT_ENABLED = new SettingKey<>(SECTION_ERP, "workReportEnabled");
    public static final SettingKey<@NonNull ErpHomepageLinkCardsHolder> ERP_HOMEPAGE_LINK_CARDS = new SettingKey<>(SECTION_ERP, "homepageLinkCards");
    public static final SettingKey<@NonNull ErpCustomDataViewPagesHolder> ERP_CUSTOM_DATA_VIEW_PAGES = new SettingKey<>(SECTION_ERP, "customDataViewPages");
}
