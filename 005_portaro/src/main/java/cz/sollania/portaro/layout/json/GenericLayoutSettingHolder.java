/*
 * Wraps a ViewLayout; createConverter returns a Spring converter that parses a JSON string into
 * this holder through a JsonToObjectConverter.
 */
package cz.sollania.portaro.layout.json;

import com.fasterxml.jackson.core.type.TypeReference;

import cz.sollania.portaro.commons.convert.JsonToObjectConverter;
import cz.sollania.portaro.layout.ViewLayout;

import org.springframework.core.convert.converter.Converter;

public record GenericLayoutSettingHolder(ViewLayout layout) {
    public static Converter<String, GenericLayoutSettingHolder> createConverter() {
        return new JsonToObjectConverter<>(new TypeReference<>() {});
    }
}
