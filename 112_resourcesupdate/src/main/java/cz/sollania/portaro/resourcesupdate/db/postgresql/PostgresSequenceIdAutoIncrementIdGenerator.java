package cz.sollania.portaro.resourcesupdate.db.postgresql;

import cz.sollania.portaro.resourcesupdate.db.IdGeneratorCreation;

import org.springframework.core.convert.converter.Converter;

/**
 * PostgreSQL needs no trigger: the id column takes its default from the sequence.
 */
public class PostgresSequenceIdAutoIncrementIdGenerator implements Converter<IdGeneratorCreation, String> {

    @Override
    public String convert(IdGeneratorCreation creation) {
        return "alter table %s alter column %s set default nextval('%s')".formatted(creation.getTable(), creation.getColumn(), creation.getSequence());
    }
}
