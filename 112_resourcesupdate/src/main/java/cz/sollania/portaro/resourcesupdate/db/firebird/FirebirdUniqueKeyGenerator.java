/*
 * Expresses a unique key on Firebird as a unique index named after the key, e.g. create unique
 * index uk_x on t (a, b).
 */
package cz.sollania.portaro.resourcesupdate.db.firebird;

import cz.sollania.portaro.resourcesupdate.db.UniqueKeyCreation;

import org.springframework.core.convert.converter.Converter;

public class FirebirdUniqueKeyGenerator implements Converter<UniqueKeyCreation, String> {

    @Override
    public String convert(UniqueKeyCreation key) {
        return "create unique index %s on %s (%s)".formatted(key.getName(), key.getTable(), String.join(", ", key.getColumns()));
    }
}
