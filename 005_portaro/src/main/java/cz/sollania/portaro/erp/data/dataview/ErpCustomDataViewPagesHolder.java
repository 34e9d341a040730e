package cz.sollania.portaro.erp.data.dataview;

import java.util.List;

import lombok.NonNull;

/**
 * Custom data view pages of the ERP menu (setting ERP_CUSTOM_DATA_VIEW_PAGES), by their ids.
 */
public record ErpCustomDataViewPagesHolder(@NonNull List<String> pages) {
}
