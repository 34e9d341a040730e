package cz.sollania.portaro.search.restriction.serialize.lucene;

import java.util.UUID;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Wraps the uuid in double quotes, so it is matched as one phrase term.
 */
public class UuidToLuceneValueConverter implements Converter<UUID, String> {

    @Override
    public String convert(@NonNull UUID source) {
        return "\"%s\"".formatted(source);
    }
}
