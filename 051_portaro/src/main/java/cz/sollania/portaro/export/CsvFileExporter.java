/*
 * Builds csv text by running a template through the template engine, with the items and a csv
 * escaper in the model; writing the file under the given filename comes from the textual file
 * exporter superclass.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Renders a csv template with the list of items (under the given model name, with "csvEscaper")
 * into a csv file.
 *
 * @param <E> type of the exported items
 */
public class CsvFileExporter<E> extends AbstractToTextualFileExporter<List<E>> {

    @NonNull private final TemplateDescriptor template;
    @NonNull private final Class<E> itemType;
    @NonNull private final String itemsModelName;
    @NonNull private final TemplateEngine templateEngine;

    public CsvFileExporter(@NonNull String filename, @NonNull TemplateDescriptor template, @NonNull Class<E> itemType,
                           @NonNull String itemsModelName, @NonNull TemplateEngine templateEngine) {
        super(filename);
        // Turns on the UTF byte order mark prefix held by the superclass; spreadsheet programs
        // commonly use it to detect UTF-8 in a csv file.
        setPrependUtfBom(true);
        this.template = template;
        this.itemType = itemType;
        this.itemsModelName = itemsModelName;
        this.templateEngine = templateEngine;
    }

    @Override
    public String exportToString(List<E> items, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale) {
        // Map.of rejects duplicate keys, so an itemsModelName of "csvEscaper" fails here with
        // IllegalArgumentException; Map.of also throws on a null items list.
        Map<String, Object> model = Map.of(
                "csvEscaper", new CsvEscaper(),
                itemsModelName, items
        );
        return templateEngine.build(template, currentAuth, ctx, model, locale);
    }

    @Override
    public TypeDescriptor getType() {
        // Reports a List of itemType, the same shape as the items argument of exportToString.
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(itemType));
    }
}
