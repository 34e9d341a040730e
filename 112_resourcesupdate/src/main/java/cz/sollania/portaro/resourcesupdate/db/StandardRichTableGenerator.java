/*
 * Combines a table converter with an id generator converter, so one generator serves both database
 * types depending on the converters it is given.
 */
package cz.sollania.portaro.resourcesupdate.db;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * All statements of a table creation, in the order they run: the table, then for each
 * auto-incremented column its sequence and id generator, then the select grants.
 */
@RequiredArgsConstructor
public class StandardRichTableGenerator implements Converter<RichTableCreation, List<String>> {

    @NonNull
    private final Converter<RichTableCreation, String> tableGenerator;

    @NonNull
    private final Converter<IdGeneratorCreation, String> autoIncrementerIdGenerator;

    @Override
    public List<String> convert(RichTableCreation table) {
        List<String> sqls = new ArrayList<>();
        // The id generator statement refers to the table, so the table must exist first.
        sqls.add(tableGenerator.convert(table));
        for (RichTableCreation.Column column : table.getColumns()) {
            RichTableCreation.AutoIncrementedPrimaryKey pk = column.autoIncrementedPrimaryKey();
            if (pk != null) {
                // The sequence is created before the generator that uses it; a column without an
                // auto-incremented key adds nothing.
                sqls.add("create sequence %s".formatted(pk.sequence()));
                // With PostgresSequenceIdAutoIncrementIdGenerator this becomes a column default,
                // with FirebirdSequenceIdTriggerGenerator a before-insert trigger.
                sqls.add(autoIncrementerIdGenerator.convert(new IdGeneratorCreation(table.getTable(), column.name(), pk.sequence(), pk.trigger())));
            }
        }
        // One grant per grantee in registration order, duplicates included.
        for (String grantee : table.getSelectGrantees()) {
            sqls.add("grant select on %s to %s".formatted(table.getTable(), grantee));
        }
        return sqls;
    }
}
