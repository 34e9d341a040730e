package cz.sollania.portaro.erp.data.homepage;

import com.fasterxml.jackson.core.type.TypeReference;

import cz.sollania.portaro.commons.convert.JsonToObjectConverter;
import cz.sollania.portaro.commons.web.HtmlLink;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Link cards on the ERP home page (setting erp.homepageLinkCards), read from JSON, e.g.
 * {"cards": [{"url": "/erp/reports", "text": "Reports"}]}.
 */
public record ErpHomepageLinkCardsHolder(@NonNull List<HtmlLink> cards) {

    public static Converter<String, ErpHomepageLinkCardsHolder> createConverter() {
        return new JsonToObjectConverter<>(new TypeReference<>() {});
    }
}
