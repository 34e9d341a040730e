package cz.sollania.portaro.search.sorting;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.data.domain.Sort;

/**
 * One sorting item of a setting, "COLUMN" or "COLUMN ASC" / "COLUMN DESC" (case insensitive), to a
 * Spring sort order on the property the column converter gives.
 */
@RequiredArgsConstructor
public class StringToSortOrderConverter implements Converter<String, Sort.Order> {

    @NonNull private final Converter<String, String> columnToPropertyConverter;

    @Override
    public Sort.Order convert(String source) {
        String[] parts = source.trim().split("\\s+");
        if (parts.length == 0 || parts.length > 2 || parts[0].isEmpty()) {
            throw new IllegalArgumentException("Invalid sorting item \"%s\", expected \"COLUMN [ASC|DESC]\"".formatted(source));
        }
        String property = columnToPropertyConverter.convert(parts[0].toUpperCase());
        Sort.Direction direction = parts.length == 2 ? Sort.Direction.fromString(parts[1]) : Sort.Direction.ASC;
        return new Sort.Order(direction, property);
    }
}
