/*
 * Expresses a unique key on PostgreSQL as a named table constraint, e.g. alter table t add
 * constraint uk_x unique (a, b).
 */
package cz.sollania.portaro.resourcesupdate.db.postgresql;

import cz.sollania.portaro.resourcesupdate.db.UniqueKeyCreation;

import org.springframework.core.convert.converter.Converter;

public class PostgresqlUniqueKeyGenerator implements Converter<UniqueKeyCreation, String> {

    @Override
    public String convert(UniqueKeyCreation key) {
        return "alter table %s add constraint %s unique (%s)".formatted(key.getTable(), key.getName(), String.join(", ", key.getColumns()));
    }
}
