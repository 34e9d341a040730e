/*
 * Builds the single create table statement that StandardRichTableGenerator puts first, joining
 * column definitions and constraints with a comma and a new line indented by four spaces.
 */
package cz.sollania.portaro.resourcesupdate.db;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * The create table statement: the columns, then the primary key (of an auto-incremented column or
 * over several columns) and the foreign keys as constraints.
 */
@RequiredArgsConstructor
public class StandardTableGenerator implements Converter<RichTableCreation, String> {

    @NonNull
    private final Converter<RichTableCreation.Column, String> columnGenerator;

    @Override
    public String convert(RichTableCreation table) {
        List<String> parts = new ArrayList<>();
        // Column definitions come first, in build order, so all constraints follow the columns.
        for (RichTableCreation.Column column : table.getColumns()) {
            parts.add(columnGenerator.convert(column));
        }
        for (RichTableCreation.Column column : table.getColumns()) {
            // Each auto-incremented column adds a single-column primary key constraint named by
            // its own key.
            if (column.autoIncrementedPrimaryKey() != null) {
                parts.add("constraint %s primary key (%s)".formatted(column.autoIncrementedPrimaryKey().constraintName(), column.name()));
            }
        }
        if (table.getPrimaryKey() != null) {
            // For withPrimaryKey("pk_x", "a", "b") this gives constraint pk_x primary key (a, b).
            parts.add("constraint %s primary key (%s)".formatted(table.getPrimaryKey().constraintName(), String.join(", ", table.getPrimaryKey().columns())));
        }
        for (RichTableCreation.Column column : table.getColumns()) {
            RichTableCreation.ForeignKey fk = column.foreignKey();
            if (fk != null) {
                parts.add("constraint %s foreign key (%s) references %s (%s)".formatted(fk.constraintName(), column.name(), fk.referencedTable(), fk.referencedColumn()));
            }
        }
        // For table t with columns id and name the result is "create table t (", then "id ..." and
        // "name ..." each on its own indented line, then ")".
        return "create table %s (\n    %s\n)".formatted(table.getTable(), String.join(",\n    ", parts));
    }
}
