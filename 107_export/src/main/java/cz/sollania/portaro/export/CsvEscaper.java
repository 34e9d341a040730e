package cz.sollania.portaro.export;

import org.jspecify.annotations.Nullable;

/**
 * Escapes values for csv templates: a value is enclosed in double quotes, inner double quotes are
 * doubled; null gives an empty value.
 */
public class CsvEscaper {

    public String escape(@Nullable Object value) {
        if (value == null) {
            return "";
        }
        return "\"" + value.toString().replace("\"", "\"\"") + "\"";
    }
}
