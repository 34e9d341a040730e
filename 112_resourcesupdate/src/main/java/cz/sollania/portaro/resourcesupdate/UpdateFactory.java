/*
 * Builds database migration steps as Runnable objects for a Firebird or PostgreSQL database, plus
 * a few steps that edit files on disk. The constructor fixes the database type and picks the
 * matching SQL generators. Most methods then format an SQL string and wrap it in SqlUpdate,
 * TransformingSqlUpdate or a Firebird/PostgreSQL pair, so nothing touches the database until run
 * is called. Composite steps are put together with MultipleUpdate, and every write to ini_file is
 * placed between the shared disableIniTriggers and enableIniTriggers steps. A few methods query
 * the database themselves, either when the Runnable runs or, for updateIniDefaultValueEscaping
 * with a modifier, already when the step is built.
 */
package cz.sollania.portaro.resourcesupdate;

import cz.sollania.portaro.commons.object.Modifier;
import cz.sollania.portaro.commons.object.ProxiedList;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.resourcesupdate.db.IdGeneratorCreation;
import cz.sollania.portaro.resourcesupdate.db.RichTableCreation;
import cz.sollania.portaro.resourcesupdate.db.StandardColumnInTableGenerator;
import cz.sollania.portaro.resourcesupdate.db.StandardRichTableGenerator;
import cz.sollania.portaro.resourcesupdate.db.StandardTableGenerator;
import cz.sollania.portaro.resourcesupdate.db.UniqueKeyCreation;
import cz.sollania.portaro.resourcesupdate.db.firebird.FirebirdSequenceIdTriggerGenerator;
import cz.sollania.portaro.resourcesupdate.db.firebird.FirebirdUniqueKeyGenerator;
import cz.sollania.portaro.resourcesupdate.db.firebird.FirebirdUuidIdTriggerGenerator;
import cz.sollania.portaro.resourcesupdate.db.postgresql.PostgresSequenceIdAutoIncrementIdGenerator;
import cz.sollania.portaro.resourcesupdate.db.postgresql.PostgresUuidIdTriggerGenerator;
import cz.sollania.portaro.resourcesupdate.db.postgresql.PostgresqlUniqueKeyGenerator;
import cz.sollania.portaro.resourcesupdate.migrationto20.SerialCodeNotExistsOrNotValidException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@Slf4j
public class UpdateFactory {

    public static final String CHARSET_NAME = "UTF-8";
    /**
     * Used by updateFilesContent both to read and to write, so a rewritten file is encoded the
     * same way it was decoded.
     */
    public static final Charset CHARSET = Charset.forName(CHARSET_NAME);
    /**
     * Shared by every SQL step the factory builds and by the steps that query the database
     * directly; exposed through the Lombok getter.
     */
    @NonNull
    @Getter
    private final JdbcTemplate jdbcTemplate;
    /**
     * Either "firebird" or "postgresql"; the constructor rejects anything else, so the two-way
     * choices in addIndex and addUniqueIndex only ever see these two values.
     */
    @NonNull
    private final String databaseType;
    /**
     * Lets setColumnNonNull and setColumnNull choose a variant by the product name reported for
     * the database, which is finer than databaseType.
     */
    @NonNull
    private final Supplier<@NonNull String> databaseProductNameProvider;
    /**
     * Converts an IdGeneratorCreation to the database-specific id generator SQL; the same instance
     * is handed to tableCreationGenerator, so createTable and
     * createOrReplaceAutoIncrementIdTrigger produce ids the same way.
     */
    @NonNull
    private final Converter<IdGeneratorCreation, String> autoIncrementerIdGenerator;
    /**
     * Counterpart for UUID ids, used only by createOrReplaceAutoIncrementUuidTrigger.
     */
    @NonNull
    private final Converter<IdGeneratorCreation, String> autoIncrementerUuidGenerator;
    /**
     * Turns one RichTableCreation into a list of statements, each executed as its own SqlUpdate by
     * createTable.
     */
    @NonNull
    private final Converter<RichTableCreation, List<String>> tableCreationGenerator;
    /**
     * Built once in the constructor and reused by every ini_file write; on PostgreSQL each
     * contained step has an empty statement list.
     */
    @NonNull
    private final Runnable disableIniTriggers;  //Firebird only for now
    /**
     * Switches the same five triggers back on, in the same order, after each ini_file write.
     */
    @NonNull
    private final Runnable enableIniTriggers;

    public UpdateFactory(@NonNull JdbcTemplate jdbcTemplate, @NonNull String databaseType, @NonNull Supplier<@NonNull String> databaseProductNameProvider) {

        this.jdbcTemplate = jdbcTemplate;
        // databaseType must be assigned before the trigger steps below are built, because
        // disableTrigger and enableTrigger go through dbDependentUpdate, which reads it;
        // jdbcTemplate likewise must be set before sql is called.
        this.databaseType = databaseType;
        this.databaseProductNameProvider = databaseProductNameProvider;

        // Each trigger gets its own step, wrapped as described at disableTrigger, so the five are
        // handled independently of one another.
        disableIniTriggers = MultipleUpdate.of(
                disableTrigger("TRG_INI_FILE_BIUD0_AUTHORIZE"),
                disableTrigger("TRG_SEC_INI_FILE_BIUD0"),
                disableTrigger("TRG_INI_FILE_AU0_LOG"),
                disableTrigger("TRG_INI_FILE_AD0_LOG"),
                disableTrigger("TRG_INI_FILE_AI0_LOG")
        );
        enableIniTriggers = MultipleUpdate.of(
                enableTrigger("TRG_INI_FILE_BIUD0_AUTHORIZE"),
                enableTrigger("TRG_SEC_INI_FILE_BIUD0"),
                enableTrigger("TRG_INI_FILE_AU0_LOG"),
                enableTrigger("TRG_INI_FILE_AD0_LOG"),
                enableTrigger("TRG_INI_FILE_AI0_LOG")
        );

        // Both branches build the same table generator shape and differ only in the column dialect
        // string and the id generators.
        if ("firebird".equals(databaseType)) {
            autoIncrementerIdGenerator = FirebirdSequenceIdTriggerGenerator.createWithNullCondition();
            autoIncrementerUuidGenerator = new FirebirdUuidIdTriggerGenerator();
            tableCreationGenerator = new StandardRichTableGenerator(
                    new StandardTableGenerator(
                            new StandardColumnInTableGenerator("firebird")
                    ),
                    autoIncrementerIdGenerator);
        } else if ("postgresql".equals(databaseType)) {
            autoIncrementerIdGenerator = new PostgresSequenceIdAutoIncrementIdGenerator();
            autoIncrementerUuidGenerator = new PostgresUuidIdTriggerGenerator();
            tableCreationGenerator = new StandardRichTableGenerator(
                    new StandardTableGenerator(
                            new StandardColumnInTableGenerator("postgresql")
                    ),
                    autoIncrementerIdGenerator);
        } else {
            // Any other type fails construction, so a factory never exists without all of its
            // generators assigned.
            throw new UnsupportedOperationException(String.format("Database type %s is not supported for update", databaseType));
        }

    }

    /**
     * Each array becomes an ordered MultipleUpdate of single statements; an empty array yields a
     * step with nothing to execute, which disableTrigger relies on for PostgreSQL.
     */
    public Runnable dbDependentSql(String[] fbSqls, String[] pgSqls) {
        return dbDependentUpdate(multipleSql(List.of(fbSqls)), multipleSql(List.of(pgSqls)));
    }

    /**
     * Pairs the Firebird and PostgreSQL variants with the configured database type in a
     * DatabaseDependentUpdate; both variants are built even though only one fits the database.
     */
    public Runnable dbDependentUpdate(Runnable fb, Runnable pg) {
        return new DatabaseDependentUpdate(databaseType, fb, pg);
    }

    /**
     * The statement is executed as written, with no placeholder substitution, unlike
     * placeholderedSql.
     */
    public Runnable sql(String sql) {
        return new SqlUpdate(jdbcTemplate, sql);
    }

    /**
     * Placeholders such as {{boolean:false}} stay in the string and are handed to
     * TransformingSqlUpdate together with the database type; the message and action inserts depend
     * on this.
     */
    public Runnable placeholderedSql(String sql) {
        return new TransformingSqlUpdate(jdbcTemplate, sql, databaseType);
    }
    /**
     * Each string becomes its own SqlUpdate, kept in list order.
     */
    public Runnable multipleSql(List<String> sqls) {
        return new MultipleUpdate(ListUtil.convert(sqls, this::sql));
    }

    /**
     * The consumer runs only when the returned step runs, and receives the factory's shared
     * JdbcTemplate.
     */
    public Runnable database(Consumer<JdbcTemplate> jdbcUpdate) {
        return () -> jdbcUpdate.accept(jdbcTemplate);
    }

    /**
     * The texts go between quotes verbatim, so callers pass them with any single quote already
     * doubled; text_ger is written as null.
     */
    public Runnable insertMessage(String messageCode, String textCs, String textEn) {
        return placeholderedSql("insert into lokalizace (id_lokalizace, je_zmena, text_cze, text_eng, text_ger) values ('%s', {{boolean:false}}, '%s', '%s', null)"
                .formatted(messageCode, textCs, textEn));
    }

    public Runnable insertMessage(String messageCode, String textCs, String textEn, String textDe) {
        return placeholderedSql("insert into lokalizace (id_lokalizace, je_zmena, text_cze, text_eng, text_ger) values ('%s', {{boolean:false}}, '%s', '%s', '%s')"
                .formatted(messageCode, textCs, textEn, textDe));
    }

    /**
     * Only this variant fills text_fra; the other inserts leave that column out of the list.
     */
    public Runnable insertMessage(String messageCode, String textCs, String textEn, String textDe, String textFr) {
        return placeholderedSql("insert into lokalizace (id_lokalizace, je_zmena, text_cze, text_eng, text_ger, text_fra) values ('%s', {{boolean:false}}, '%s', '%s', '%s', '%s')"
                .formatted(messageCode, textCs, textEn, textDe, textFr));
    }

    /**
     * Only text_cze and text_eng change, and the other language columns keep their values; if no
     * row has the code, nothing changes.
     */
    public Runnable updateMessage(String messageCode, String textCs, String textEn) {
        return placeholderedSql("update lokalizace set text_cze = '%s', text_eng = '%s' where id_lokalizace = '%s'"
                .formatted(textCs, textEn, messageCode));
    }

    public Runnable updateMessage(String messageCode, String textCs, String textEn, String textDe) {
        return placeholderedSql("update lokalizace set text_cze = '%s', text_eng = '%s', text_ger = '%s' where id_lokalizace = '%s'"
                .formatted(textCs, textEn, textDe, messageCode));
    }

    /**
     * Sets only text_svk, which no insertMessage variant fills.
     */
    public Runnable updateMessageSk(String messageCode, String textSk) {
        return placeholderedSql("update lokalizace set text_svk = '%s' where id_lokalizace = '%s'"
                .formatted(textSk, messageCode));
    }

    /**
     * The extra condition on text_cze makes the update apply only while the row still holds
     * currentCs; a row whose Czech text differs is left unchanged.
     */
    public Runnable updateMessageByKeyAndCzech(String messageCode, String currentCs, String textCs, String textEn) {
        return placeholderedSql("update lokalizace set text_cze = '%s', text_eng='%s' where id_lokalizace = '%s' and text_cze = '%s'"
                .formatted(textCs, textEn, messageCode, currentCs));
    }

    /**
     * Renames the key in place, so the texts stay attached to the new key.
     */
    public Runnable updateMessageKey(String messageCode, String newMessageCode) {
        return placeholderedSql("update lokalizace set id_lokalizace = '%s' where id_lokalizace = '%s'"
                .formatted(newMessageCode, messageCode));
    }

    /**
     * formatted applies only to the second literal, which holds all the placeholders; the first
     * literal has none. Every source row with the code is copied under the target code.
     */
    public Runnable copyMessage(String sourceMessageCode, String targetMessageCode) {
        return placeholderedSql("insert into lokalizace (id_lokalizace, je_zmena, text_cze, text_svk, text_eng, text_ger, text_fra)" +
                " select '%s', {{boolean:false}}, text_cze, text_svk, text_eng, text_ger, text_fra from lokalizace where id_lokalizace = '%s'"
                .formatted(targetMessageCode, sourceMessageCode));
    }

    /**
     * The fk_pujc condition narrows the copy to source rows with that value, which is formatted
     * unquoted.
     */
    public Runnable copyMessage(String sourceMessageCode, String targetMessageCode, int fkPujc) {
        return placeholderedSql("insert into lokalizace (id_lokalizace, je_zmena, text_cze, text_svk, text_eng, text_ger, text_fra)" +
                " select '%s', {{boolean:false}}, text_cze, text_svk, text_eng, text_ger, text_fra from lokalizace where id_lokalizace = '%s' and fk_pujc = %s"
                .formatted(targetMessageCode, sourceMessageCode, fkPujc));
    }

    public Runnable updateMessageEn(String messageCode, String textEn) {
        return placeholderedSql("update lokalizace set text_eng = '%s' where id_lokalizace = '%s'"
                .formatted(textEn, messageCode));
    }

    /**
     * Czech-only insert, with text_eng and text_ger null.
     */
    public Runnable insertMessage(String messageCode, String textCs) {
        return placeholderedSql("insert into lokalizace (id_lokalizace, je_zmena, text_cze, text_eng, text_ger) values ('%s', {{boolean:false}}, '%s', null, null)"
                .formatted(messageCode, textCs));
    }

    /**
     * Only textEn is escaped here, so an English text it's is stored from it''s; text_cze and
     * text_ger are null.
     */
    public Runnable insertMessageEnEsc(String messageCode, String textEn) {
        return placeholderedSql("insert into lokalizace (id_lokalizace, je_zmena, text_cze, text_eng, text_ger) values ('%s', {{boolean:false}}, null, '%s', null)"
                .formatted(messageCode, escapeSql(textEn)));
    }

    /**
     * Removes every row with this code.
     */
    public Runnable deleteMessage(String messageCode) {
        return placeholderedSql("delete from lokalizace where id_lokalizace = '%s'".formatted(messageCode));
    }

    /**
     * Absent values become the literal null and a default value is quoted. For example, idValHod
     * null and defaultValue "5" end the values list with ", null, '5')". copyIni escapes the
     * default before calling the longer variant.
     */
    public Runnable insertIniKey(String sekce, String klic, int poradi, String popis, Integer idValHod, String defaultValue) {
        return sql("insert into ini_keys (poradi, fk_sekce, id_klic, popis, fk_valhod, defval) values (%d, '%s', '%s', '%s', %s, %s)"
                .formatted(poradi, sekce, klic, popis, idValHod == null ? "null" : idValHod, defaultValue == null ? "null" : "'" + defaultValue + "'"));
    }

    /**
     * Same null handling as the shorter variant, plus struktura and datovy_typ as quoted strings;
     * order is formatted with %s, so it is required to be non-null.
     */
    public Runnable insertIniKey(String sekce, String klic, @NonNull Integer order, String popis, Integer idValHod, String defaultValue, String structure, String datatype) {
        return sql("insert into ini_keys (poradi, fk_sekce, id_klic, popis, fk_valhod, defval, struktura, datovy_typ) values (%s, '%s', '%s', '%s', %s, %s, '%s', '%s')"
                .formatted(order, sekce, klic, popis, idValHod == null ? "null" : idValHod, defaultValue == null ? "null" : "'" + defaultValue + "'", structure, datatype));
    }

    /**
     * A new section always gets suffix_num 0 and no limits.
     */
    public Runnable insertIniSection(@NonNull String section, @NonNull Integer order) {
        return sql("insert into ini_sekce (poradi, id_sekce, suffix_num, limit_od, limit_do) values (%s, '%s', 0, null, null)"
                .formatted(order, section));
    }

    public Runnable insertIniValhod(@NonNull Integer id, @NonNull Integer order, @NonNull String obsah, @NonNull String popis) {
        return sql("insert into ini_valhod (id_valhod, poradi, obsah, popis) values (%s, %s, '%s', '%s')"
                .formatted(id, order, obsah, popis));
    }

    public Runnable insertUserPrefKey(int keyId, String keyName, String defaultValue, String structure, String datatype, Integer valHodId, boolean autoGenerated) {
        return sql(String.format(
                "insert into opac_user_prefs_keys (id_key, name, defval, datatype, structure, fk_valhod, auto_generated) values (%d, '%s', %s, '%s', '%s', %s, %d)",
                keyId,
                keyName,
                defaultValue == null ? "null" : "'" + defaultValue + "'",
                datatype,
                structure,
                valHodId == null ? "null" : valHodId,
                autoGenerated ? 1 : 0
        ));
    }

    /**
     * The root department is looked up at run time as the smallest id_pujc with no fk_nadr. If
     * there is none, min returns null and requireNonNull throws before anything is inserted.
     */
    public Runnable insertIniCustomValueOnRoot(@NonNull String section, @NonNull String key, @NonNull String newValue) {
        return database((jdbc) -> {
            Integer departmentId = jdbc.queryForObject("select min(id_pujc) from def_pujc where fk_nadr is null", Integer.class);
            insertIniCustomValueOn(section, key, newValue, Objects.requireNonNull(departmentId)).run();
        });
    }

    /**
     * Only newValue is escaped; the insert runs between disableIniTriggers and enableIniTriggers.
     */
    public Runnable insertIniCustomValueOn(@NonNull String section, @NonNull String key, @NonNull String newValue, @NonNull Integer departmentId) {
        Runnable update = sql("insert into ini_file (fk_sekce, fk_klic, hodnota, fk_pujc) values ('%s', '%s', '%s', %s)"
                .formatted(section, key, escapeSql(newValue), departmentId));
        return MultipleUpdate.of(disableIniTriggers, update, enableIniTriggers);
    }

    /**
     * Uses the same trigger bracketing as the insert and touches only the given department's
     * value, or nothing if that department has no value.
     */
    public Runnable updateIniCustomValueOn(@NonNull String section, @NonNull String key, @NonNull String newValue, @NonNull Integer departmentId) {
        Runnable update = sql("update ini_file set hodnota = '%s' where fk_sekce = '%s' and fk_klic = '%s' and fk_pujc = %s"
                .formatted(escapeSql(newValue), section, key, departmentId));
        return MultipleUpdate.of(disableIniTriggers, update, enableIniTriggers);
    }

    /**
     * Read-only grant without grant option; createOrAlterView uses it when a PostgreSQL view has
     * to be recreated.
     */
    public Runnable grantSelect(String table, String user) {
        return grant("select", table, user, false);
    }

    public Runnable grantAll(String table, String user) {
        return grant("select,insert,update,delete", table, user, false);
    }

    /**
     * For example, grant("select", "T", "U", true) yields GRANT select ON T TO U with grant
     * option.
     */
    public Runnable grant(String what, String table, String user, boolean withGrantOption) {
        return sql(String.format("GRANT %s ON %s TO %s%s",
                what, table, user, withGrantOption ? " with grant option" : ""));
    }

    /**
     * Changes only the description of an existing key.
     */
    public Runnable updateIniPopis(String sekce, String klic, String popis) {
        return sql(String.format("update ini_keys set popis = '%s' where fk_sekce = '%s' and id_klic = '%s'",
                popis,
                sekce,
                klic));
    }

    public Runnable dropView(String view) {
        return sql(String.format("drop view %s", view));
    }

    public Runnable dropTable(String table) {
        return sql(String.format("drop table %s", table));
    }

    /**
     * Firebird drops a procedure and PostgreSQL drops a function of the same name.
     */
    public Runnable dropProcedure(String procedure) {
        return dbDependentUpdate(sql(String.format("drop procedure %s", procedure)), sql(String.format("drop function %s", procedure)));
    }

    /**
     * The statement is not split by database type.
     */
    public Runnable executeProcedure(String procedure) {
        return sql(String.format("execute procedure %s", procedure));
    }

    /**
     * On PostgreSQL a trigger belongs to a table and runs a function. So the trigger is dropped
     * with on table, a non-existing trigger goes through DbItemNotExistExceptionCatchingUpdate,
     * and then the function sproc_<trigger> is dropped; for example, trigger TRG_X leads to drop
     * function sproc_TRG_X. Firebird needs only drop trigger.
     */
    public Runnable dropTrigger(String trigger, String table) {
        return dbDependentUpdate(
                sql(String.format("drop trigger %s", trigger)),
                MultipleUpdate.of(
                        new DbItemNotExistExceptionCatchingUpdate(sql(String.format("drop trigger %s on %s", trigger, table))),
                        dropProcedure("sproc_%s".formatted(trigger))
                )
        );
    }

    public Runnable dropIndex(String index) {
        return sql("drop index %s".formatted(index));
    }

    public Runnable addIndex(String table, List<String> columns, String index, boolean isUnique, boolean isDescending) {
        String unique = "";
        String descending = "";
        if (isUnique) {
            unique = "unique";
        }
        if (isDescending) {
            descending = "desc";
            // On a Firebird database the columns stay plain, and the Firebird statement is the one
            // that runs there.
            if (databaseType.equals("postgresql")) {
                columns = ListUtil.convert(columns, column -> column + " desc");
            }
        }
        return dbDependentUpdate(
                sql("create %s %s index %s on %s (%s)".formatted(unique, descending, index, table, String.join(",", columns))),
                sql("create %s index %s on %s (%s)".formatted(unique, index, table, String.join(",", columns)))
        );
    }

    /**
     * Firebird needs computed by, while PostgreSQL accepts the expression directly in the column
     * list.
     */
    public Runnable addComputedIndex(String table, String index, String expression) {
        return dbDependentUpdate(
                sql("create index %s on %s computed by (%s)".formatted(index, table, expression)),
                sql("create index %s on %s (%s)".formatted(index, table, expression))
        );
    }

    /**
     * The generator is picked per call: any type other than postgresql, which after the
     * constructor check means firebird, uses the Firebird generator. The SQL is generated at build
     * time.
     */
    public Runnable addUniqueIndex(UniqueKeyCreation uniqueKeyCreation) {
        Converter<UniqueKeyCreation, String> generator = databaseType.equals("postgresql") ? new PostgresqlUniqueKeyGenerator() : new FirebirdUniqueKeyGenerator();
        return sql(generator.convert(uniqueKeyCreation));
    }

    public Runnable dropSequence(String sequence) {
        return sql("drop sequence %s".formatted(sequence));
    }

    public Runnable createSequence(String sequence) {
        return sql("create sequence %s".formatted(sequence));
    }

    public Runnable dropDefault(String table, String column) {
        return sql("alter table %s alter %s drop default".formatted(table, column));
    }

    /**
     * defVal is inserted as raw SQL, so addDefault("T", "C", "0") gives set default 0, while
     * addDefaultString("T", "C", "x") adds quotes and gives set default 'x'.
     */
    public Runnable addDefault(String table, String column, String defVal) {
        return sql("alter table %s alter column %s set default %s".formatted(table, column, defVal));
    }

    public Runnable addDefaultString(String table, String column, String defVal) {
        return sql("alter table %s alter column %s set default '%s'".formatted(table, column, defVal));
    }

    /**
     * Same statement as dropConstraint, dropForeignKey and dropPrimaryKey.
     */
    public Runnable dropUniqueConstraint(String table, String constraint) {
        return sql("alter table %s drop constraint %s".formatted(table, constraint));
    }

    public Runnable dropConstraint(String table, String constraint) {
        return sql("alter table %s drop constraint %s".formatted(table, constraint));
    }

    public Runnable dropForeignKey(String table, String constraint) {
        return sql("alter table %s drop constraint %s".formatted(table, constraint));
    }

    public Runnable dropPrimaryKey(String table, String constraint) {
        return sql("alter table %s drop constraint %s".formatted(table, constraint));
    }

    /**
     * Firebird uses drop, PostgreSQL uses drop column.
     */
    public Runnable dropColumn(String table, String column) {
        return dbDependentSql(new String[]{"alter table %s drop %s".formatted(table, column)},
                new String[]{"alter table %s drop column %s".formatted(table, column)});
    }

    /**
     * idValhod is formatted as an unquoted number.
     */
    public Runnable updateIniValhod(String sekce, String klic, int idValhod) {
        return sql("update ini_keys set fk_valhod = %s where fk_sekce = '%s' and id_klic = '%s'"
                .formatted(idValhod, sekce, klic));
    }

    public Runnable updateIniDefaultValue(String sekce, String klic, String defVal) {
        return sql("update ini_keys set defval = '%s' where fk_sekce = '%s' and id_klic = '%s'"
                .formatted(defVal, sekce, klic));
    }

    /**
     * Writes SQL null rather than an empty string.
     */
    public Runnable updateIniDefaultValueToNull(String sekce, String klic) {
        return sql("update ini_keys set defval = null where fk_sekce = '%s' and id_klic = '%s'"
                .formatted(sekce, klic));
    }

    /**
     * The value is escaped before quoting, so a'b is written as 'a''b'.
     */
    public Runnable updateIniDefaultValueEscaping(String sekce, String klic, String defVal) {
        return sql(
                "update ini_keys set defval = '%s' where fk_sekce = '%s' and id_klic = '%s'"
                        .formatted(escapeSql(defVal), sekce, klic));
    }

    /**
     * Unlike most methods, this reads the current default right away, when the step is built
     * rather than when it runs. With sekce null the lookup matches the key in any section and the
     * first row wins. A missing or null default reaches the modifier as an empty string, and the
     * result goes through the escaping variant.
     */
    public Runnable updateIniDefaultValueEscaping(String sekce, String klic, Converter<String, String> modifier) {
        String oldValue = ListUtil.firstOrNull(jdbcTemplate.queryForList("select defval from ini_keys where id_klic = '%s'%s"
                .formatted(klic, sekce == null ? "" : (" and fk_sekce = '" + sekce + "'")), String.class));
        String newValue = modifier.convert(StringUtils.defaultString(oldValue));
        return updateIniDefaultValueEscaping(sekce, klic, newValue);
    }

    /**
     * Sets both type columns of an existing key in one statement.
     */
    public Runnable updateIniType(String sekce, String klic, String structure, String datatype) {
        return sql("update ini_keys set struktura = '%s', datovy_typ = '%s' where fk_sekce = '%s' and id_klic = '%s'"
                .formatted(structure, datatype, sekce, klic));
    }

    //parametry sekce a klic oznacuji deleted polozku
    public Runnable deleteIniCustomValue(String sekce, String klic) {
        // Deletes the value of every department for this section and key, between the ini trigger
        // steps.
        Runnable update = sql("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'"
                .formatted(sekce, klic));
        return MultipleUpdate.of(disableIniTriggers, update, enableIniTriggers);
    }

    //deletes only the key definition, custom values in ini_file stay - see deleteIniKeyIncludingCustomValue
    public Runnable deleteIniKey(String sekce, String klic) {
        return sql("delete from ini_keys where fk_sekce = '%s' and id_klic = '%s'"
                .formatted(sekce, klic));
    }

    //This delete custom values too (from all departments)
    public Runnable deleteIniKeyIncludingCustomValue(String sekce, String klic) {
        // Custom values are removed before the key definition.
        return MultipleUpdate.of(
                deleteIniCustomValue(sekce, klic), deleteIniKey(sekce, klic)
        );
    }

    public Runnable moveIniKey(String oldSection, String oldKey, String newSection, String newKey, int newOrder, String newDesc,
                               Integer newValhod, String newUnescapedDefaultValue, String newStructure, String newDatatype
    ) {
        // The copy runs first, so the old key's custom values still exist when they are read; only
        // then are the old key and its values deleted. newUnescapedDefaultValue is escaped inside
        // copyIni.
        Runnable copyIniKey = copyIni(oldSection, oldKey, newSection, newKey, newOrder, newDesc, newValhod, newUnescapedDefaultValue, newStructure, newDatatype);
        Runnable deleteOldKey = deleteIniKeyIncludingCustomValue(oldSection, oldKey);
        return MultipleUpdate.of(copyIniKey, deleteOldKey);
    }

    public Runnable copyIni(String sourceSection, String sourceKey, String newSection, String newKey, int newOrder, String newDesc,
                            Integer newValhod, String newUnescapedDefaultValue, String newStructure, String newDatatype
    ) {
        // The default is escaped here because insertIniKey only quotes it; null stays null and
        // becomes the literal null.
        Runnable insertNewKey =
                UpdateFactory.this.insertIniKey(newSection,
                        newKey,
                        newOrder,
                        newDesc,
                        newValhod, newUnescapedDefaultValue == null ? null : UpdateFactory.escapeSql(newUnescapedDefaultValue),
                        newStructure,
                        newDatatype
                );
        // Copies the value of every department of the source key in one insert-select, keeping
        // each fk_pujc.
        Runnable copyCustomValue = sql("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota)"
                        + " select '%s', '%s', fk_pujc, hodnota from ini_file where fk_sekce = '%s' and fk_klic = '%s'"
                        .formatted(newSection, newKey, sourceSection, sourceKey));
        // The key definition is inserted before the values, and only the value copy is bracketed
        // by the ini trigger steps.
        return MultipleUpdate.of(
                insertNewKey,
                MultipleUpdate.of(disableIniTriggers, copyCustomValue, enableIniTriggers)
        );
    }


    /**
     * One template for both databases; only the target type differs.
     */
    public Runnable alterTableColumnType(String table, String column, String newDatetypeFb, String newDatatypePg) {
        return dbDependentSql(new String[]{String.format("ALTER TABLE %s ALTER COLUMN %s TYPE %s", table, column, newDatetypeFb)},
                new String[]{String.format("ALTER TABLE %s ALTER COLUMN %s TYPE %s", table, column, newDatatypePg)});
    }

    public Runnable setColumnNonNull(String table, String column) {
        // The alter statement is the general variant, and a system-table update of
        // rdb$relation_fields is registered for the product name "Firebird 2.5". In that update
        // the table and column names are upper-cased to match how unquoted identifiers are stored
        // there.
        return new DatabaseNameDependentUpdate(databaseProductNameProvider, sql(String.format("alter table %s alter %s set not null", table, column)))
                .with("Firebird 2.5", sql(String.format("update rdb$relation_fields set rdb$null_flag = 1 where (rdb$relation_name = '%s') and (rdb$field_name = '%s')",
                        table.toUpperCase(), column.toUpperCase())));
    }

    public Runnable setColumnNull(String table, String column) {
        // Mirror of setColumnNonNull: it drops not null, or sets rdb$null_flag to 0 for "Firebird
        // 2.5".
        return new DatabaseNameDependentUpdate(databaseProductNameProvider, sql(String.format("alter table %s alter %s drop not null", table, column)))
                .with("Firebird 2.5", sql(String.format("update rdb$relation_fields set rdb$null_flag = 0 where (rdb$relation_name = '%s') and (rdb$field_name = '%s')",
                        table.toUpperCase(), column.toUpperCase())));
    }

    public Runnable setDomainNull(String domain) {
        return sql("alter domain %s drop not null".formatted(domain));
    }

    public Runnable setDomainNotNull(String domain) {
        return sql("alter domain %s set not null".formatted(domain));
    }

    /**
     * The SQL is generated at build time, and each statement becomes its own step in the
     * generator's order.
     */
    public Runnable createTable(RichTableCreation tableCreation) {
        List<String> sqls = tableCreationGenerator.convert(tableCreation);
        List<Runnable> updates = ListUtil.convert(sqls, this::sql);
        return new MultipleUpdate(updates);
    }

    /**
     * Firebird empties the table with delete, PostgreSQL with truncate.
     */
    public Runnable truncateTable(String table) {
        return dbDependentSql(new String[]{String.format("delete from %s", table)},
                new String[]{String.format("truncate %s", table)});
    }

    public Runnable createOrReplaceAutoIncrementIdTrigger(String table, String column, String sequence) {
        // The SQL is generated at build time, using the standard naming from
        // IdGeneratorCreation.ofStandardName.
        return sql(autoIncrementerIdGenerator.convert(IdGeneratorCreation.ofStandardName(table, column, sequence)));
    }

    public Runnable createOrReplaceAutoIncrementUuidTrigger(String table, String column) {
        // Same as the id trigger but with the UUID generator and ofUuidStandardName, which takes
        // no sequence.
        return sql(autoIncrementerUuidGenerator.convert(IdGeneratorCreation.ofUuidStandardName(table, column)));
    }

    /**
     * Firebird uses add, PostgreSQL uses add column.
     */
    public Runnable addTableColumn(String table, String column, String newDatetypeFb, String newDatatypePg) {
        return dbDependentSql(new String[]{String.format("alter table %s add %s %s", table, column, newDatetypeFb)},
                new String[]{String.format("alter table %s add column %s %s", table, column, newDatatypePg)});
    }

    /**
     * Character set and collation are Firebird-only and never reach the PostgreSQL statement,
     * while default, not null and check go to both. An empty option leaves its clause out, and
     * every string option must be non-null because isEmpty is called on it. For example, character
     * set UTF8, not null and all other options empty give "create domain D as T  CHARACTER SET
     * UTF8  NOT NULL " on Firebird and "create domain D as T  NOT NULL " on PostgreSQL.
     */
    public Runnable createDomain(String domainName, String databaseTypeFb, String databaseTypePg, String characterSet, String collationName,
                                 String defaultValue, boolean notNullEnable, String checkConstraint) {

        String sqlFb = String.format("create domain %s as %s ", domainName, databaseTypeFb);
        String sqlPg = String.format("create domain %s as %s ", domainName, databaseTypePg);
        if (!characterSet.isEmpty()) {
            sqlFb += String.format(" CHARACTER SET %s ", characterSet);
        }
        if (!defaultValue.isEmpty()) {
            sqlFb += String.format(" DEFAULT %s ", defaultValue);
            sqlPg += String.format(" DEFAULT %s ", defaultValue);
        }
        if (notNullEnable) {
            sqlFb += " NOT NULL ";
            sqlPg += " NOT NULL ";
        }
        if (!checkConstraint.isEmpty()) {
            sqlFb += String.format(" CHECK ( %s ) ", checkConstraint);
            sqlPg += String.format(" CHECK ( %s ) ", checkConstraint);
        }
        // Collation is appended last, after the check clause.
        if (!collationName.isEmpty()) {
            sqlFb += String.format(" COLLATE %s ", collationName);
        }

        return dbDependentSql(
                new String[]{sqlFb},
                new String[]{sqlPg});
    }


    public Runnable addPrimaryKey(String table, String column, String constraintName) {
        return sql(String.format("alter table %s add constraint %s primary key (%s)", table, constraintName, column));
    }

    /**
     * Column lists go into the parentheses exactly as given.
     */
    public Runnable addForeignKey(String table, String constraint, String tableCol, String fkTable, String fkTableCol) {
        return sql(String.format("alter table %s add constraint %s foreign key (%s) references %s (%s)", table, constraint, tableCol, fkTable, fkTableCol));
    }

    /**
     * The insert-select against db_struct adds rows only while no def_akce row has idAction, which
     * is why idAction is formatted twice, as a value and in the count check. It yields one row per
     * db_struct row. defaultEnable goes through the boolean placeholder, and a null parentAction
     * is formatted as the literal null.
     */
    public Runnable addVerbisAction(@NonNull Integer idAction, @NonNull String description, @NonNull Boolean defaultEnable, @NonNull Integer image, @Nullable Integer parentAction,
                                    @NonNull Integer defaultHotKey, @NonNull Integer groupHotKey) {
        //the way how to insert value but not twice :-)
        return placeholderedSql("insert into def_akce (id_akce, popis, def_povol, image, fk_akce_nadr, def_hotkey, hk_skupina)" +
                " select %s, '%s', {{boolean:%s}}, %s, %s, %s, %s from db_struct where (select count(*) from def_akce a2 where a2.id_akce = %s) = 0".formatted(idAction, description, defaultEnable, image, parentAction, defaultHotKey, groupHotKey, idAction));
    }

    public Runnable addCheckConstraint(String table, String constraintName, String expression) {
        return sql(String.format("alter table %s add constraint %s check (%s)", table, constraintName, expression));
    }

    /**
     * Returns the shared instance built in the constructor, so callers can bracket their own
     * ini_file writes.
     */
    public Runnable disableIniTriggers() {
        return disableIniTriggers;
    }

    public Runnable enableIniTriggers() {
        return enableIniTriggers;
    }

    public Runnable disableTrigger(String trigger) {
        // Firebird-only: the PostgreSQL array is empty, so nothing is executed on PostgreSQL. The
        // step is wrapped in ExceptionCatchingUpdate configured with logOnlyAsDebug.
        return new ExceptionCatchingUpdate(dbDependentSql(new String[]{String.format("alter trigger %s inactive", trigger)}, new String[]{})).logOnlyAsDebug();
    }

    public Runnable enableTrigger(String trigger) {
        // Mirror of disableTrigger that sets the trigger active.
        return new ExceptionCatchingUpdate(dbDependentSql(new String[]{String.format("alter trigger %s active", trigger)}, new String[]{})).logOnlyAsDebug();
    }

    //modifier nesmi menit puvodni hodnotu pokud nechce updatovat. Jinak ma modifikace smysl
    public Runnable updateIniCustomValue(@NonNull String section, @NonNull String key, @NonNull Converter<String, String> modifier) {
        // Passing null for the supplier means nothing is inserted when the key has no custom
        // value.
        return updateIniCustomValue(section, key, modifier, null);
    }

    public Runnable updateIniCustomValue(@NonNull String section, @NonNull String key,
                                         @NonNull Converter<String, String> modifier,
                                         @Nullable Supplier<String> newValueIfNotExists) {
        // The query runs when the step runs. Each department's value goes through the modifier: a
        // null result throws, and an unchanged result is only logged. A changed value is written
        // through updateIniCustomValueOn, with the triggers bracketed separately for each row.
        return () -> {
            List<Map<String, Object>> iniValues = jdbcTemplate.queryForList("select fk_pujc, hodnota from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(section, key));
            for (Map<String, Object> iniValue : iniValues) {
                Integer departmentId = (Integer) iniValue.get("fk_pujc");
                String oldValue = (String) iniValue.get("hodnota");
                String newValue = Objects.requireNonNull(modifier.convert(oldValue));
                if (!newValue.equals(oldValue)) {
                    log.info("Changing ini {}.{} value \"{}\"\nto\n\"{}\"", section, key, oldValue, newValue);
                    updateIniCustomValueOn(section, key, newValue, departmentId).run();
                } else {
                    log.info("Nothing to update in ini {}.{}", section, key);
                }
            }
            // The supplier is called only when the key has no row at all. For example, with no
            // rows and a supplier returning "x", "x" is inserted for the smallest parentless
            // department through insertIniCustomValueOnRoot.
            if (iniValues.isEmpty() && newValueIfNotExists != null) {
                String newValue = newValueIfNotExists.get();
                log.info("Inserting ini {}.{} value \n\"{}\"", section, key, newValue);
                insertIniCustomValueOnRoot(section, key, newValue).run();
            }
        };
    }

    public Runnable updateCustomFilesContent(final String folderPath, final String[] fileExtensions, final Converter<String, String> modifier) {
        // The files come from FileUtils.listFiles over folderPath, recursing into subfolders
        // (true) and filtered by extensions given without dots; the listing is done inside
        // ProxiedList.getList.
        return updateFilesContent(new ProxiedList<>() {
            @Override
            protected List<File> getList() {
                File folder = new File(folderPath);
                return new ArrayList<>(FileUtils.listFiles(folder, fileExtensions, true));
            }
        }, modifier);
    }

    public Runnable renameFile(final String folderPath, final String oldFilename, final String newFilename) {
        // The single file is wrapped in a ProxiedList so it passes through updateFiles, which
        // skips it if it is missing, unreadable or not writable.
        return updateFiles(new ProxiedList<>() {
            @Override
            protected List<File> getList() {
                File file = new File(folderPath, oldFilename);
                return List.of(file);
            }
        }, oldFile -> {
            try {
                File newFile = new File(folderPath, newFilename);
                // renameTo reports failure by returning false rather than by throwing, so both
                // outcomes are logged; the catch covers runtime exceptions from the rename.
                boolean renamed = oldFile.renameTo(newFile);
                if (renamed) {
                    log.info(String.format("File %s successfully renamed to %s", oldFile.getAbsolutePath(), newFilename));
                } else {
                    log.info(String.format("File %s was not renamed to %s", oldFile.getAbsolutePath(), newFilename));
                }
                return newFile;
            } catch(Exception e) {
                log.warn(String.format("Error while renaming file %s to %s", oldFile.getAbsolutePath(), newFilename), e);
                return oldFile;
            }
        });
    }

    public Runnable updateFilesContent(final List<File> files, final Converter<String, String> modifier) {
        // Each file is read as UTF-8, passed through the modifier, and written back only when the
        // content changed; a null result throws. An IOException is logged and the file is left as
        // is, so one unreadable file does not stop the others.
        return updateFiles(files, file -> {
            try {
                String content = FileUtils.readFileToString(file, CHARSET);
                String newContent = Objects.requireNonNull(modifier.convert(content));
                if (!newContent.equals(content)) {
                    FileUtils.write(file, newContent, CHARSET);
                    log.info("Updated file {}\nOLD CONTENT:\n{}\nto NEW CONTENT:\n{}", file.getAbsolutePath(), content, newContent);
                } else {
                    log.info("Nothing to update in file {}", file.getAbsolutePath());
                }
                return file;
            } catch (IOException ex) {
                log.warn("Error while update-repairing file {}", file.getAbsolutePath(), ex);
                return file;
            }
        });
    }

    public Runnable updateFiles(final List<File> files, final Modifier<File> modifier) {
        // Files are checked in list order; missing, unreadable and non-writable files are logged
        // and skipped, and the modifier's return value is ignored.
        return () -> {
            for (File file : files) {
                if (!file.exists()) {
                    log.warn("File {} does not exist, skipping modification", file.getAbsolutePath());
                    continue;
                }
                if (!file.canRead()) {
                    log.warn("File {} is not readable, skipping modification", file.getAbsolutePath());
                    continue;
                }
                if (!file.canWrite()) {
                    log.warn("File {} is not writable, skipping modification", file.getAbsolutePath());
                    continue;
                }
                modifier.modify(file);
            }
        };
    }

    //throws IllegalStateException in assert if more than one found
    public String getSerialCode() throws IllegalStateException, SerialCodeNotExistsOrNotValidException {
        // Reads KPWIN.SERIAL across all departments; if no row exists,
        // SerialCodeNotExistsOrNotValidException is thrown with null.
        List<String> currentSerials = jdbcTemplate.queryForList("SELECT HODNOTA FROM INI_FILE WHERE FK_SEKCE = 'KPWIN' AND FK_KLIC = 'SERIAL'", String.class);
        Assert.state(currentSerials.size() <= 1, "More than 1 KPWIN.SERIAL in INI");
        if (currentSerials.isEmpty()) {
            throw new SerialCodeNotExistsOrNotValidException(null);
        }
        String currentSerial = currentSerials.get(0);
        // A null or blank value fails with IllegalArgumentException from Assert.hasText; otherwise
        // surrounding spaces are trimmed, so " AB12 " returns "AB12".
        Assert.hasText(currentSerial, "Empty KPWIN.SERIAL in INI");
        return currentSerial.trim();
    }

    public Runnable updateForSerialCodes(List<String> serialCodes, Runnable update) throws IllegalStateException, SerialCodeNotExistsOrNotValidException {
        // The serial is read when the step runs, not when it is built. The update runs only on an
        // exact match with one of serialCodes, and lookup failures propagate out of run.
        return () -> {
            String serialCode = getSerialCode();
            if (serialCodes.contains(serialCode)) {
                update.run();
            }
        };
    }


    public Runnable createOrAlterView(@NonNull String viewName, @NonNull String sql) {
        // Uses the same SQL for both databases and KATALOG as the only grantee.
        return createOrAlterView(viewName, sql, sql, Set.of("KATALOG"));
    }

    //grantees get select on the view when it has to be recreated
    public Runnable createOrAlterView(@NonNull String viewName, @NonNull String fbSql, @NonNull String pgSql, @NonNull Set<String> grantees) {
        // On PostgreSQL only the three listed error messages lead to the drop-and-create fallback,
        // which ends by granting select to each grantee; Firebird uses create or alter view
        // directly.
        return dbDependentUpdate(
                sql("create or alter view %s %s".formatted(viewName, fbSql)),
                //create or replace cannot drop, rename or retype view columns, so the view is dropped and created again
                new ExceptionCatchingUpdate(sql("create or replace view %s %s".formatted(viewName, pgSql)))
                        .withOnlyForSqlExceptionRegexs(
                                "cannot drop columns from view",
                                "cannot change name of view column",
                                "cannot change data type of view column")
                        .logOnlyAsDebug()
                        .withFallback(
                                MultipleUpdate.of(
                                        dropView(viewName),
                                        sql("create view %s %s".formatted(viewName, pgSql)),
                                        new MultipleUpdate(ListUtil.convert(grantees, grantee -> grantSelect(viewName, grantee)))
                                )
                        )
        );
    }

    /**
     * Doubles each single quote for use inside an SQL string literal, so it's becomes it''s; a
     * null argument throws.
     */
    public static String escapeSql(String defVal) {
        return defVal.replace("'", "''");
    }

    public Runnable alterColumnDomain(String table, String column, String domain) {
        // Changes a column's type to a domain with one statement, not split by database type.
        return sql(String.format("ALTER TABLE %s ALTER COLUMN %s TYPE %s", table, column, domain));
    }

    public Runnable onlyFBUpdate(Runnable fb) {
        // The PostgreSQL side is an empty action.
        return dbDependentUpdate(fb, () -> {});
    }

    public Runnable onlyPGUpdate(Runnable pg) {
        // The Firebird side is an empty action.
        return dbDependentUpdate(() -> {}, pg);
    }

    private static String quoteIfNotNullString(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof String) {
            return "'%s'".formatted(value);
        } else {
            return String.valueOf(value);
        }
    }

}
