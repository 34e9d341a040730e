/*
 * Maps a JDBC result row of lokalizace into a Localization. The table from language tag to column
 * drives both the selected column list and the per-row translation map, so adding a language there
 * changes the query and the mapping together. A null department id resolves to the real root
 * department, which lets the loader merge such rows with the root's own row.
 */
package cz.sollania.portaro.localization;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.RealRootDepartmentProvider;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.RowMapper;

/**
 * Row of table lokalizace to Localization. Each language has its own text column; a row without
 * department belongs to the root department.
 */
@RequiredArgsConstructor
public class LocalizationRowMapper implements RowMapper<Localization> {

    /**
     * Language tag to text column.
     */
    public static final Map<String, String> LANGUAGE_COLUMNS = languageColumns();

    /**
     * Holds the code and department columns followed by the language columns in table order. The
     * loader's select uses this list, so every column the mapper reads is fetched.
     */
    public static final String[] COLUMNS = columns();

    @NonNull private final Codebook<Department, Integer> departmentLoader;
    @NonNull private final Converter<String, Locale> stringToLocaleConverter;

    @Override
    public Localization mapRow(ResultSet rs, int rowNum) throws SQLException {
        String code = rs.getString(SpringDbLocalizationLoader.ID_LOKALIZACE);
        int departmentId = rs.getInt(SpringDbLocalizationLoader.FK_PUJC);
        // getInt returns 0 for SQL null, so wasNull must be checked right after reading the
        // department column, before any other getter. A row without a department is given the root
        // department.
        Department department = rs.wasNull() ? rootDepartment() : departmentLoader.getById(departmentId);

        Map<Locale, String> translations = new LinkedHashMap<>();
        for (Map.Entry<String, String> languageColumn : LANGUAGE_COLUMNS.entrySet()) {
            // Every language column gets an entry, null texts included. Each tag such as "cs" is
            // turned into a Locale by the injected converter.
            translations.put(stringToLocaleConverter.convert(languageColumn.getKey()), rs.getString(languageColumn.getValue()));
        }
        return new Localization(code, department, translations);
    }

    private Department rootDepartment() {
        // A new root provider is built on each call, so the root is looked up again for every row
        // without a department.
        return new RealRootDepartmentProvider(departmentLoader).get();
    }

    private static Map<String, String> languageColumns() {
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put("cs", "text_cze");
        columns.put("sk", "text_svk");
        columns.put("en", "text_eng");
        columns.put("de", "text_ger");
        columns.put("fr", "text_fra");
        columns.put("pl", "text_pol");
        columns.put("bg", "text_bul");
        return columns;
    }

    private static String[] columns() {
        return java.util.stream.Stream.concat(
                java.util.stream.Stream.of(SpringDbLocalizationLoader.ID_LOKALIZACE, SpringDbLocalizationLoader.FK_PUJC),
                LANGUAGE_COLUMNS.values().stream()
        ).toArray(String[]::new);
    }
}
