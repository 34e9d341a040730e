package cz.sollania.portaro.erp.data.dataview;

import com.fasterxml.jackson.core.type.TypeReference;

import cz.sollania.portaro.commons.convert.JsonToObjectConverter;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Custom data view pages of the ERP menu (setting ERP_CUSTOM_DATA_VIEW_PAGES), by their ids.
 */
public record ErpCustomDataViewPagesHolder(@NonNull List<String> pages) {

    /**
     * Reads the holder from JSON, e.g. {"pages": ["page-a", "page-b"]}.
     */
    public static Converter<String, ErpCustomDataViewPagesHolder> createConverter() {
        return new JsonToObjectConverter<>(new TypeReference<>() {});
    }
}
