/*
 * Writes the Firebird trigger that fills the id from gen_id on the sequence, stepping by 1. The
 * constructor is private and the only factory sets the null condition, so triggers built from
 * outside never overwrite an id the insert supplies.
 */
package cz.sollania.portaro.resourcesupdate.db.firebird;

import cz.sollania.portaro.resourcesupdate.db.IdGeneratorCreation;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Before-insert trigger that takes the id from the sequence; with the null condition only when
 * the inserted row brings no id.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FirebirdSequenceIdTriggerGenerator implements Converter<IdGeneratorCreation, String> {

    private final boolean onlyWhenNull;

    public static FirebirdSequenceIdTriggerGenerator createWithNullCondition() {
        return new FirebirdSequenceIdTriggerGenerator(true);
    }

    @Override
    public String convert(IdGeneratorCreation creation) {
        // For column id and sequence seq_x this is new.id = gen_id(seq_x, 1);
        String assignment = "new.%s = gen_id(%s, 1);".formatted(creation.getColumn(), creation.getSequence());
        String body = onlyWhenNull ? "if (new.%s is null) then %s".formatted(creation.getColumn(), assignment) : assignment;
        // create or alter replaces a trigger of the same name instead of failing when it exists.
        return "create or alter trigger %s for %s\nactive before insert position 0\nas\nbegin\n  %s\nend".formatted(creation.getTrigger(), creation.getTable(), body);
    }
}
