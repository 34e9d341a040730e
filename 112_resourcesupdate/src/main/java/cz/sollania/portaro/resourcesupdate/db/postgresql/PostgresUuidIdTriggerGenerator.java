package cz.sollania.portaro.resourcesupdate.db.postgresql;

import cz.sollania.portaro.resourcesupdate.db.IdGeneratorCreation;

import org.springframework.core.convert.converter.Converter;

/**
 * Before-insert trigger that gives a row without id a new uuid, with its function named
 * "sproc_" plus the trigger name (as UpdateFactory.dropTrigger expects).
 */
public class PostgresUuidIdTriggerGenerator implements Converter<IdGeneratorCreation, String> {

    @Override
    public String convert(IdGeneratorCreation creation) {
        String function = "sproc_" + creation.getTrigger();
        return ("create or replace function %s() returns trigger as $$\nbegin\n  if new.%s is null then new.%s := gen_random_uuid(); end if;\n  return new;\nend\n$$ language plpgsql;\n"
                + "create or replace trigger %s before insert on %s for each row execute function %s()")
                .formatted(function, creation.getColumn(), creation.getColumn(), creation.getTrigger(), creation.getTable(), function);
    }
}
