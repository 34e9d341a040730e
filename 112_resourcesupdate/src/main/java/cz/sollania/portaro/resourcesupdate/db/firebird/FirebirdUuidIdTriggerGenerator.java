/*
 * Counterpart of FirebirdSequenceIdTriggerGenerator for uuid ids: the sequence of the
 * IdGeneratorCreation is not used, and create or alter replaces an existing trigger of the same
 * name.
 */
package cz.sollania.portaro.resourcesupdate.db.firebird;

import cz.sollania.portaro.resourcesupdate.db.IdGeneratorCreation;

import org.springframework.core.convert.converter.Converter;

/**
 * Before-insert trigger that gives a row without id a new uuid.
 */
public class FirebirdUuidIdTriggerGenerator implements Converter<IdGeneratorCreation, String> {

    @Override
    public String convert(IdGeneratorCreation creation) {
        return "create or alter trigger %s for %s\nactive before insert position 0\nas\nbegin\n  if (new.%s is null) then new.%s = gen_uuid();\nend"
                .formatted(creation.getTrigger(), creation.getTable(), creation.getColumn(), creation.getColumn());
    }
}
