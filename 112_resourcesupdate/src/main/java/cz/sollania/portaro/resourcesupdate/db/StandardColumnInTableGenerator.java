/*
 * Converter that StandardTableGenerator applies to each column; the datatype is picked by exact
 * key match on the database type this generator was created with.
 */
package cz.sollania.portaro.resourcesupdate.db;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Column definition inside create table: "name datatype", with the datatype given for this
 * database type.
 */
@RequiredArgsConstructor
public class StandardColumnInTableGenerator implements Converter<RichTableCreation.Column, String> {

    @NonNull
    private final String databaseType;

    @Override
    public String convert(RichTableCreation.Column column) {
        String datatype = column.datatypes().get(databaseType);
        // A missing datatype fails the whole table instead of emitting a typeless column, e.g. a
        // column that has only a "postgresql" datatype fails under "firebird".
        if (datatype == null) {
            throw new IllegalStateException("Column %s has no datatype for %s".formatted(column.name(), databaseType));
        }
        return "%s %s".formatted(column.name(), datatype);
    }
}
