package cz.sollania.portaro.appserver.mapping;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Takes the value the appserver generated for the given table column from the answer to table
 * writes (POST /dml), where each generated value comes as
 * {@code <generated table="t" column="id_t">123</generated>}; null when there is none (e.g. an
 * update of an existing row).
 */
@RequiredArgsConstructor
public class AppserverSaveResponseHandler<ID> implements AppserverResponseHandler<ID> {

    public static final String GENERATED_TAG = "generated";

    @NonNull private final String table;
    @NonNull private final String column;
    @NonNull private final Converter<String, ID> idConverter;

    public static AppserverSaveResponseHandler<Integer> forConcreteColumnIntegerId(@NonNull String table, @NonNull String column) {
        return new AppserverSaveResponseHandler<>(table, column, Integer::valueOf);
    }

    @Override
    public @Nullable ID mapResponse(Document xml) {
        for (Element generated : xml.getDescendants(Filters.element(GENERATED_TAG))) {
            if (table.equalsIgnoreCase(generated.getAttributeValue("table")) && column.equalsIgnoreCase(generated.getAttributeValue("column"))) {
                String value = generated.getTextTrim();
                return value.isEmpty() ? null : idConverter.convert(value);
            }
        }
        return null;
    }
}
