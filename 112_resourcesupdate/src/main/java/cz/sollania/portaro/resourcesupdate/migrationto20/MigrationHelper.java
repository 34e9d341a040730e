/*
 * Static helpers for a one-off database migration, all run through Spring's JdbcTemplate or the
 * UpdateFactory f. migrateLoanRules is the main sequence: it clears and drops the old vypuc_rule
 * and vypuc_rule_matcher tables, recreates them, seeds rows from def_ctenvyp and from category,
 * status and department ini settings, then reshapes the rows. The reshaping must run in the order
 * splitLoanRulesToSingleRows, deleteEmptyLoanRuleRows, LoanRulesSimplification,
 * deleteEmptyLoanRuleRows, sortLoanRuleOrders and copyColumnMatchersToMatcherTable, and only then
 * are the match_* columns dropped. getLocationCodeToIdMigrationTable and convertLocationCodesToIds
 * feed the department block, while addGroupsToNonGroupedFiles stands apart and fills file groups
 * in fulltext_soubory.
 */
package cz.sollania.portaro.resourcesupdate.migrationto20;

import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.resourcesupdate.ExceptionCatchingUpdate;
import cz.sollania.portaro.resourcesupdate.UpdateFactory;
import cz.sollania.portaro.resourcesupdate.db.RichTableCreation;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.util.Assert;

public class MigrationHelper {

    // Firebird paging: turns "SELECT ..." into "SELECT FIRST n SKIP m ..."
    private static String getPaginatedQuery(String query, int pageNumber, int pageSize) {
        // Pages are 1-based, so page 1 skips 0 rows and page 3 with size 1000 skips 2000.
        int skip = (pageNumber - 1) * pageSize;
        String prefix = "SELECT FIRST " + pageSize + " SKIP " + skip + " ";
        // replaceFirst treats its first argument as a regex and is case-sensitive, so only the
        // first exact uppercase "SELECT " followed by a space is rewritten.
        return query.replaceFirst("SELECT ", prefix);
    }

    /**
     * Gives ungrouped fulltext_soubory rows a group, trying catalogue records first and authority
     * records second, and logs how many rows it updated.
     */
    public static void addGroupsToNonGroupedFiles(JdbcTemplate jdbcTemplate, Logger logger) {
        // The total is read once before the loop and never re-queried; it only sets how many pages
        // are fetched.
        Long count = jdbcTemplate.queryForObject("select count(id_fulltext) from fulltext_soubory where fk_fulltext_skupiny is null", Long.class);
        long remainingCount = count;
        int pageSize = 1000;
        int page = 1;
        int updatedFiles = 0;
        // The loop runs ceil(count / pageSize) times, e.g. a count of 2500 gives pages 1, 2 and 3
        // (remainingCount goes 2500, 1500, 500, -500).
        while (remainingCount > 0) {
            logger.warn("Loading rows " + ((page -1) * pageSize) + "-" + (page * pageSize) + " of total " + count +" fulltext_soubory for search for group");
            List<Long> fulltetxtIds = jdbcTemplate.queryForList(getPaginatedQuery("select id_fulltext from fulltext_soubory where fk_fulltext_skupiny is null order by id_fulltext", page, pageSize), Long.class);
            remainingCount -= pageSize;
            page++;
            for (Long fulltetxtId : fulltetxtIds) {
                // Takes the group of the first KAT1_4 record linked to the file through
                // FULLTEXT_DOKUMENTY; when there are several, which one comes first is left to the
                // database.
                Long groupId = ListUtil.firstOrNull(jdbcTemplate.queryForList("select KAT1_4.FK_FULLTEXT_SKUPINY from KAT1_4 JOIN FULLTEXT_DOKUMENTY fd on KAT1_4.ID_ZAZ = fd.FK_ZAZ WHERE fd.fk_fulltext = " + fulltetxtId, Long.class));
                if (groupId == null) {
                    // The fallback runs only when no catalogue record yields a group, and it looks
                    // through FULLTEXT_AUTORITY to KATAUT_4.
                    groupId = ListUtil.firstOrNull(jdbcTemplate.queryForList("select KATAUT_4.FK_FULLTEXT_SKUPINY from KATAUT_4 JOIN FULLTEXT_AUTORITY fa on KATAUT_4.ID_AUT = fa.FK_AUT WHERE fa.fk_fulltext = " + fulltetxtId, Long.class));
                }
                // Files for which neither lookup finds a group keep a null FK_FULLTEXT_SKUPINY and
                // are not counted in updatedFiles.
                if (groupId != null) {
                    jdbcTemplate.update("update FULLTEXT_SOUBORY soub set FK_FULLTEXT_SKUPINY = " + groupId + " where id_fulltext = " + fulltetxtId);
                    updatedFiles ++;
                }
            }
        }
        logger.warn("Finished migrating fulltext_soubory with " + updatedFiles + " updated files");
    }

	/**
	 * Builds a lookup from location code to ID_LOKACE over every DEF_LOKACE row; it expects
	 * KOD_LOKACE to be non-null, since trim is called on it.
	 */
	public static Map<String, Long> getLocationCodeToIdMigrationTable(JdbcTemplate jdbcTemplate) {
        return jdbcTemplate.query(
                "SELECT KOD_LOKACE, ID_LOKACE FROM DEF_LOKACE",
                (ResultSetExtractor<Map<String, Long>>) rs -> {
                    Map<String, Long> oldToNew = new HashMap<>();
                    while (rs.next()) {
                        // Codes are trimmed here and lookups in convertLocationCodesToIds trim as
                        // well, so padded codes on either side still match; if two codes trim to
                        // the same text, the later row wins.
                        String oldId = rs.getString("KOD_LOKACE").trim();
                        long newId = rs.getLong("ID_LOKACE");
                        oldToNew.put(oldId, newId);
                    }
                    return oldToNew;
                });
    }

    /**
     * Maps each location code to its numeric id as a string, e.g. " A1 " with A1 mapped to 15
     * gives "15". When a code is missing from the table it logs a warning and yields either the
     * untrimmed old code or null, depending on insertOldWhenNewNotFound.
     */
    public static List<String> convertLocationCodesToIds(Map<String, Long> locationCodeToIdConversionTable, List<String> locationCodes, Logger logger, boolean insertOldWhenNewNotFound) {
        return ListUtil.convert(locationCodes, code -> {
            String oldLocation = (String) code;
            Long newId = locationCodeToIdConversionTable.get(oldLocation.trim());
            if (newId != null) {
                return  String.valueOf(newId);
            }
            logger.warn("New location id not found for old id \"" + oldLocation + "\"");
            if (insertOldWhenNewNotFound) {
                return oldLocation;
            }
            return null;
        }, true, false, true);
    }

    /**
     * Renumbers poradi as 1, 2, 3 and so on, grouped by value column: rows with the first column
     * set come first in their current poradi order, then rows with the second column, and so on.
     * For example, two rows in column a and three in column b get 1 and 2, then 3 to 5.
     */
    public static void sortLoanRuleOrders(JdbcTemplate jdbcTemplate, Logger logger, List<String> valueCols) {
        int order = 0;
        for (String valueCol : valueCols) {
            List<Long> orderedSingleColIds = jdbcTemplate.queryForList("select id_vypuc_rule from vypuc_rule where " + valueCol + " is not null order by poradi", Long.class);
            logger.warn("sorting loan rules " + valueCol);
            for (Long orderedRuleId : orderedSingleColIds) {
                // The counter is shared across all columns, so numbering carries on between groups
                // instead of restarting; a row with several columns set would be renumbered once
                // per column, and its last number would stand.
                order ++;
                jdbcTemplate.update("update vypuc_rule set poradi = " + order + " where id_vypuc_rule = " + orderedRuleId);
            }
        }
    }

    /**
     * Replaces each vypuc_rule row with one row per value column. Each new row copies the
     * original's matcher columns and holds just that one value column, at consecutive poradi right
     * after the original's slot, and then the original is deleted.
     */
    public static void splitLoanRulesToSingleRows(JdbcTemplate jdbcTemplate, Logger logger, List<String> matcherCols, List<String> valueCols) {
        List<Long> orderedRuleIds = jdbcTemplate.queryForList("select id_vypuc_rule from vypuc_rule order by poradi", Long.class);
        int order = 0;
        // normalise
        for (Long orderedRuleId : orderedRuleIds) {
            order ++;
            jdbcTemplate.update("update vypuc_rule set poradi = " + order + " where id_vypuc_rule = " + orderedRuleId);
        }
        // spacing orders by number of value columns
        int spaceSize = valueCols.size() +1;
        jdbcTemplate.update("update vypuc_rule set poradi = poradi*" + spaceSize);

        // Spring's queryForList returns case-insensitive column maps, so the lowercase keys below
        // match whatever case the driver reports.
        List<Map<String, Object>> orderedRules = jdbcTemplate.queryForList("select id_vypuc_rule, poradi from vypuc_rule order by poradi");
        for (Map<String, Object> orderedRule : orderedRules) {
            Long ruleId = (Long) orderedRule.get("id_vypuc_rule");
            long newRuleOrder = (long) orderedRule.get("poradi");
            for (String valueCol : valueCols) {
                // Incrementing before the insert keeps every copy strictly above the original's
                // own poradi and below the next original's.
                newRuleOrder++;
                String matcherColsString = StringUtil.listToString(matcherCols, ", ");
                // Copies are made for each value column, even when the original holds null there;
                // those rows carry only nulls in their value columns and are removed later by
                // deleteEmptyLoanRuleRows.
                jdbcTemplate.update("insert into VYPUC_RULE (" + matcherColsString + ", PORADI, " + valueCol + ")\n" +
                        "select " + matcherColsString + ", " + newRuleOrder + ", " + valueCol + "\n" +
                        "from VYPUC_RULE\n" +
                        "where ID_VYPUC_RULE = " + ruleId
                );
            }
            // The original is deleted only after all its copies exist, because every insert
            // selects from it by ID_VYPUC_RULE.
            jdbcTemplate.update("delete from VYPUC_RULE where ID_VYPUC_RULE = " + ruleId);
        }
        logger.warn("splitted loan rule rows");
    }

    /**
     * Deletes every vypuc_rule row whose value columns are all null, e.g. columns a and b give
     * "delete from vypuc_rule where a is null and b is null".
     */
    public static void deleteEmptyLoanRuleRows(JdbcTemplate jdbc, Logger logger, List<String> valueCols) {
        String criterions = valueCols.stream().map(valueCol -> valueCol + " is null").collect(Collectors.joining(" and "));
        String sql = "delete from vypuc_rule where " + criterions;
        logger.warn("DELETING EMPTY LOAN RULE ROWS: " + sql);
        jdbc.update(sql);
    }

    /**
     * Turns each row's non-null match_* columns into a matcher row plus a vypuc_rule_matcher link,
     * using the map to name the matcher type. Rules are read in poradi order; within a rule the
     * matchers follow HashMap iteration order.
     */
    public static void copyColumnMatchersToMatcherTable(JdbcTemplate jdbc, Logger logger, Map<String, String> matcherColsToMatcherTypes) {
        // The selected columns and the columns read in the RowMapper both come from the same map's
        // keys, so each column read is one that was selected.
        List<LoanRulesSimplifier.Rule> rules = jdbc.query("select id_vypuc_rule, " + String.join(", ", matcherColsToMatcherTypes.keySet()) + " from vypuc_rule order by poradi", (RowMapper<LoanRulesSimplifier.Rule>) (rs, rowNum) -> {
            long id = rs.getLong("id_vypuc_rule");
            Map<String, Object> matchers = new HashMap<>();
            matcherColsToMatcherTypes.forEach((matcherCol, matcherType) -> {
                Object matcherValue;
                try {
                    matcherValue = rs.getObject(matcherCol);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
                if (matcherValue != null) {
                    matchers.put(matcherType, matcherValue);
                }
            });
            // Only the id and matchers of this Rule are used below, so a fixed value string is
            // passed.
            return new LoanRulesSimplifier.Rule(id, matchers, "dummy-value");
        });

        for (LoanRulesSimplifier.Rule rule : rules) {
            for (Map.Entry<String, Object> matchersToValues : rule.getMatchers().entrySet()) {
                // A fresh KeyHolder per insert holds just that insert's generated keys, which
                // supply the id the link row needs.
                KeyHolder keyHolder = new GeneratedKeyHolder();
                jdbc.update(
                        connection -> connection.prepareStatement(String.format("insert into matcher (fk_matcher_type, negated, val) values ('%s', 0, '%s')", matchersToValues.getKey(), matchersToValues.getValue()), Statement.RETURN_GENERATED_KEYS),
                        keyHolder
                );
                // The generated id is read from the key map under "id_matcher" and written into
                // the link row next.
                Object generatedMatcherId = keyHolder.getKeys().get("id_matcher");
                jdbc.update(String.format("insert into vypuc_rule_matcher (fk_vypuc_rule, fk_matcher) values (%s, %s)", rule.getId(), generatedMatcherId));
                logger.warn(String.format("Copied column-based matcher to matcher and vypuc_rule_matcher tables: %s with new matcher id %s", matchersToValues.getKey(), generatedMatcherId));
            }
        }
    }

	/**
	 * Rebuilds vypuc_rule from the old def_ctenvyp table and from ini and definition settings,
	 * then converts its column-based matchers into matcher and vypuc_rule_matcher rows. Steps run
	 * in a fixed order, and each settings block takes over the lowest poradi values by first
	 * moving all earlier rows up by 10000.
	 */
	public static void migrateLoanRules(Logger logger, UpdateFactory f) {
        new ExceptionCatchingUpdate(f.database(jdbc -> {
            // Linked matcher ids are collected before the links are deleted, since afterwards
            // there would be no way to tell which matcher rows belonged to vypuc rules.
            List<Long> matcherIdsToDelete = jdbc.queryForList("select fk_matcher from vypuc_rule_matcher", Long.class);
            if (!matcherIdsToDelete.isEmpty()) {
                logger.warn("Deleting " + matcherIdsToDelete.size() + " matchers from vypuc_rule_matcher and matcher");
                // Link rows go first because vypuc_rule_matcher has a foreign key to matcher.
                jdbc.update("delete from vypuc_rule_matcher");
                jdbc.update("delete from matcher where id_matcher in (" + matcherIdsToDelete.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")");
            }
        })).run();
        // Each of these first four steps goes through ExceptionCatchingUpdate, while the later
        // steps call run() directly. The link table is dropped before vypuc_rule because it holds
        // a foreign key to it.
        new ExceptionCatchingUpdate(f.sql("drop table vypuc_rule_matcher")).run();
		new ExceptionCatchingUpdate(f.sql("drop table vypuc_rule")).run();
		new ExceptionCatchingUpdate(f.sql("drop sequence seq_vypuc_rule")).run();
        // The match_* columns hold what a row matches on, poradi its place in the order, and the
        // rest are the value columns listed later in valueCols. match_lok, match_temskup and
        // match_status are wide text because they receive comma-joined id lists.
        f.createTable(new RichTableCreation("vypuc_rule")
                .withColumn("id_vypuc_rule").autoIncrementedPrimaryKey("pk_vypuc_rule", "seq_vypuc_rule", "trg_vypuc_rule_bi0").datatype("firebird", "GENERATORY NOT NULL").build()

                .withColumn("match_always").datatype("firebird", "small_null").build()
                .withColumn("match_ctenkat").datatype("firebird", "string_06").build()
                .withColumn("match_vypkat").datatype("firebird", "string_01").build()
                .withColumn("match_pujc").datatype("firebird", "small_null").build()

                .withColumn("match_lok").datatype("firebird", "UTF_1024").build()
                .withColumn("match_temskup").datatype("firebird", "UTF_1024").build()
                .withColumn("match_status").datatype("firebird", "UTF_1024").build()

                .withColumn("poradi").datatype("firebird", "GENERATORY NOT NULL").build()

                .withColumn("je_zadatelny").datatype("firebird", "small_null").build()
                .withColumn("je_pridelitelny").datatype("firebird", "small_null").build()
                .withColumn("je_pripravovany").datatype("firebird", "small_null").build()
                .withColumn("je_mail").datatype("firebird", "small_null").build()
                .withColumn("je_prez").datatype("firebird", "small_null").build()
                .withColumn("doba_vyp").datatype("firebird", "small_null").build()
                .withColumn("doba_u1").datatype("firebird", "small_null").build()
                .withColumn("doba_u2").datatype("firebird", "small_null").build()
                .withColumn("doba_u3").datatype("firebird", "small_null").build()
                .withColumn("doba_u4").datatype("firebird", "small_null").build()
                .withColumn("popl_vyp").datatype("firebird", "NUMERIC(8,2)").build()
                .withColumn("popl_obj").datatype("firebird", "NUMERIC(8,2)").build()
                .withColumn("popl_reze").datatype("firebird", "NUMERIC(8,2)").build()
                .withColumn("popl_prol").datatype("firebird", "NUMERIC(8,2)").build()

                .withColumn("popl_u1").datatype("firebird", "NUMERIC(8,2)").build()
                .withColumn("popl_u2").datatype("firebird", "NUMERIC(8,2)").build()
                .withColumn("popl_u3").datatype("firebird", "NUMERIC(8,2)").build()
                .withColumn("popl_u4").datatype("firebird", "NUMERIC(8,2)").build()
                .withColumn("popl_u5").datatype("firebird", "NUMERIC(8,2)").build()
                .withColumn("datum_u1").datatype("firebird", "typedate").build()
                .withColumn("datum_u2").datatype("firebird", "typedate").build()
                .withColumn("datum_u3").datatype("firebird", "typedate").build()
                .withColumn("datum_u4").datatype("firebird", "typedate").build()
                .withColumn("datum_u5").datatype("firebird", "typedate").build()
                .withColumn("cas_jednotka").datatype("firebird", "small_null").build()
                .withColumn("pokuta").datatype("firebird", "NUMERIC(8,2)").build()
                .withColumn("kalendar").datatype("firebird", "small_null").build()
                .withColumn("pond").datatype("firebird", "small_null").build()
                .withColumn("uter").datatype("firebird", "small_null").build()
                .withColumn("stre").datatype("firebird", "small_null").build()
                .withColumn("ctvr").datatype("firebird", "small_null").build()
                .withColumn("pate").datatype("firebird", "small_null").build()
                .withColumn("sobo").datatype("firebird", "small_null").build()
                .withColumn("nede").datatype("firebird", "small_null").build()
                .withColumn("tisk_u1").datatype("firebird", "small_null").build()
                .withColumn("tisk_u2").datatype("firebird", "small_null").build()
                .withColumn("tisk_u3").datatype("firebird", "small_null").build()
                .withColumn("tisk_u4").datatype("firebird", "small_null").build()
                .withColumn("tisk_u5").datatype("firebird", "small_null").build()
                .withColumn("max_vyp").datatype("firebird", "small_null").build()
                .withColumn("max_prol").datatype("firebird", "small_null").build()
                .withColumn("je_prol_od_kon_vyp").datatype("firebird", "small_null").build()
                .withColumn("zpus_pujc").datatype("firebird", "small_null").build()
                .withColumn("je_pujc_selfcheck").datatype("firebird", "small_null").build()
                .withGrantSelect("KATALOG").withGrantSelect("OPAC")
        ).run();

        // Links rules to matchers; the composite primary key allows each matcher only once per
        // rule.
        f.createTable(new RichTableCreation("vypuc_rule_matcher")
                .withColumn("fk_vypuc_rule").foreignKey("fk_vypuc_rule_rule", "vypuc_rule", "id_vypuc_rule").datatype("firebird", "GENERATORY NOT NULL").build()
                .withColumn("fk_matcher").foreignKey("fk_vypuc_rule_matcher", "matcher", "id_matcher").datatype("firebird", "GENERATORY NOT NULL").build()
                .withPrimaryKey("pk_vypuc_rule_matcher", "fk_vypuc_rule", "fk_matcher")
                .withGrantSelect("KATALOG").withGrantSelect("OPAC")
        ).run();

        // This row has poradi 999999999 and no match column set, so it sorts after every other
        // row; at the end match_always = 1 turns it into the catch-all row.
        f.sql(
                "INSERT INTO vypuc_rule \n" +
                        "  (poradi,    je_zadatelny, je_pridelitelny, je_pripravovany, je_prez, je_mail, DOBA_VYP, DOBA_U1, DOBA_U2, DOBA_U3, DOBA_U4, POPL_VYP, POPL_OBJ, POPL_REZE, POPL_PROL, POPL_U1, POPL_U2, POPL_U3, POPL_U4, POPL_U5, DATUM_U1, DATUM_U2, DATUM_U3, DATUM_U4, DATUM_U5, CAS_JEDNOTKA, POKUTA, KALENDAR, POND, UTER, STRE, CTVR, PATE, SOBO, NEDE, TISK_U1, TISK_U2, TISK_U3, TISK_U4, TISK_U5, MAX_VYP, MAX_PROL, JE_PROL_OD_KON_VYP, ZPUS_PUJC, JE_PUJC_SELFCHECK) \n" +
                        "VALUES \n" +
                        "  (999999999, 0,            0,               0,               0,       0,       30,       0,       0,       0,       0,       0.00,     0.00,     0.00,      0.00,      0.00,    0.00,    0.00,    0.00,    0.00,    null,     null,     null,     null,     null,     0,            0.00,   0,        1,    1,    1,    1,    1,    0,    0,    0,       1,       1,       1,       1,       10,      3,        0,                  0,         0)"
        ).run();

        // Copies every def_ctenvyp row with poradi 0: fk_ctenkat and fk_vypkat become the
        // matchers, je_reze goes to je_zadatelny, je_pujc to je_pridelitelny, je_pripravovany is
        // set to 1, and je_prez and je_mail are left null.
        f.sql("INSERT INTO vypuc_rule (\n" +
                "  match_ctenkat, match_vypkat, poradi, je_zadatelny, je_pridelitelny, je_pripravovany, je_prez, je_mail, DOBA_VYP, DOBA_U1, DOBA_U2, DOBA_U3, DOBA_U4, POPL_VYP, POPL_OBJ, POPL_REZE, POPL_PROL, POPL_U1, POPL_U2, POPL_U3, POPL_U4, POPL_U5, DATUM_U1, DATUM_U2, DATUM_U3, DATUM_U4, DATUM_U5, CAS_JEDNOTKA, POKUTA, KALENDAR, POND, UTER, STRE, CTVR, PATE, SOBO, NEDE, TISK_U1, TISK_U2, TISK_U3, TISK_U4, TISK_U5, MAX_VYP, MAX_PROL, JE_PROL_OD_KON_VYP, ZPUS_PUJC, JE_PUJC_SELFCHECK \n" +
                ") \n" +
                "select\n" +
                "  fk_ctenkat,    fk_vypkat,    0,      je_reze,      je_pujc,         1,               null,    null,    DOBA_VYP, DOBA_U1, DOBA_U2, DOBA_U3, DOBA_U4, POPL_VYP, POPL_OBJ, POPL_REZE, POPL_PROL, POPL_U1, POPL_U2, POPL_U3, POPL_U4, POPL_U5, DATUM_U1, DATUM_U2, DATUM_U3, DATUM_U4, DATUM_U5, CAS_JEDNOTKA, POKUTA, KALENDAR, POND, UTER, STRE, CTVR, PATE, SOBO, NEDE, TISK_U1, TISK_U2, TISK_U3, TISK_U4, TISK_U5, MAX_VYP, MAX_PROL, JE_PROL_OD_KON_VYP, ZPUS_PUJC, JE_PUJC_SELFCHECK \n" +
                "  from def_ctenvyp"
        ).run();

        // These four statements each lift one group above the current maximum poradi of rows other
        // than id 1, so the groups end in this order: both categories set, loan category only,
        // reader category only, neither.
        f.sql("update vypuc_rule set poradi = (select max(poradi)+1 from vypuc_rule where id_vypuc_rule != 1) where id_vypuc_rule != 1 and match_vypkat is not null and match_ctenkat is not null").run();
        f.sql("update vypuc_rule set poradi = (select max(poradi)+1 from vypuc_rule where id_vypuc_rule != 1) where id_vypuc_rule != 1 and match_vypkat is not null and match_ctenkat is null").run();
        f.sql("update vypuc_rule set poradi = (select max(poradi)+1 from vypuc_rule where id_vypuc_rule != 1) where id_vypuc_rule != 1 and match_vypkat is null and match_ctenkat is not null").run();
        f.sql("update vypuc_rule set poradi = (select max(poradi)+1 from vypuc_rule where id_vypuc_rule != 1) where id_vypuc_rule != 1 and match_vypkat is null and match_ctenkat is null").run();
        // Rows with a loan period of 0 are marked je_prez = 1.
        f.sql("update vypuc_rule set je_prez = 1 where doba_vyp = 0").run();

        // -------------- LID DEPARTMENT ORDERS and NOT LENDING
        f.sql("update vypuc_rule set poradi = poradi+10000 where id_vypuc_rule != 1").run();
        f.database(new Consumer<JdbcTemplate>() {
            @Override
            public void accept(JdbcTemplate jdbc) {
                // Sorting by the fourth, third and second ancestor ids with nulls last puts
                // departments with the deepest ancestry first, so their rules get the lowest
                // poradi.
                List<Long> fromMostSpecificsOrderedDepartmentIds = jdbc.queryForList(
                        "select level1.ID_PUJC\n" +
                                "from DEF_PUJC level1\n" +
                                "left join DEF_PUJC level2 on (level1.FK_NADR = level2.ID_PUJC)\n" +
                                "left join DEF_PUJC level3 on (level2.FK_NADR = level3.ID_PUJC)\n" +
                                "left join DEF_PUJC level4 on (level3.FK_NADR = level4.ID_PUJC)\n" +
                                "ORDER BY level4.id_pujc nulls last, level3.id_pujc nulls last, level2.ID_PUJC nulls last",
                        Long.class
                );
                int order = 0;
                for (Long departmentId : fromMostSpecificsOrderedDepartmentIds) {
                    List<String> allowOrdersIniVals = getVals(jdbc, departmentId, "VYPUC", "POVOLIT_OBJEDNAVKY");
                    // Only a value of exactly "NE" creates a rule; a missing key gives an empty
                    // list and no row.
                    if (ListUtil.hasLength(allowOrdersIniVals) && allowOrdersIniVals.get(0).equals("NE")) {
                        order ++;
                        // Inserts go through f.sql rather than the jdbc argument, each as its own
                        // update.
                        f.sql("insert into VYPUC_RULE (PORADI, match_pujc, je_pridelitelny) VALUES (" + order + ", " + departmentId + ", 0)").run();
                    }
                }

            }
            // Returns the ini values for one department, section and key; an empty list means the
            // key is absent, and more than one value throws.
            private List<String> getVals(JdbcTemplate jdbc, Long departmentId, String section, String key) {
                List<String> vals = jdbc.queryForList("select hodnota from ini_file where FK_SEKCE = '"+ section + "' and fk_klic = '" + key + "' and fk_pujc = " + departmentId, String.class);
                if (vals.size() > 1) {
                    throw new RuntimeException("More than 1 value of " + key);
                }
                return vals;
            }
        }).run();

        // --------------- VYPKAT --> PREZ AND DOBA VYP
        f.sql("update vypuc_rule set poradi = poradi+10000 where id_vypuc_rule != 1").run();
        f.database(jdbc -> {
            // JE_PREZ rows that are null are skipped, and DEF_VYPKAT's PORADI sets the order
            // within this block.
            List<Map<String, Object>> loanCategories = jdbc.queryForList(
                    "select ID_VYPKAT, JE_PREZ from DEF_VYPKAT where JE_PREZ is not null ORDER BY PORADI"
            );
            int order = 0;
            for (Map<String, Object> loanCategory : loanCategories) {
                // Lowercase keys work because Spring's row maps ignore column-name case.
                String loanCategoryId = (String) loanCategory.get("id_vypkat");
                boolean isPrez = (int) loanCategory.get("je_prez") == 1;

                order ++;
                // A category with JE_PREZ = 1 gets je_prez 1 and DOBA_VYP 0; any other value gets
                // je_prez 0 and a null DOBA_VYP, which leaves the loan period to other rules.
                f.sql(
                        String.format(
                                "insert into VYPUC_RULE (PORADI, match_vypkat, JE_PREZ, DOBA_VYP) VALUES (%s, '%s', %s, %s)",
                                order, loanCategoryId, isPrez ? "1" : "0", isPrez ? "0" : "null"
                        )
                ).run();
            }
        }).run();

        // VYPKAT NAP
        f.sql("update vypuc_rule set poradi = poradi+10000 where id_vypuc_rule != 1").run();
        f.database(jdbc -> {
            // Categories with JE_PUJC = 0 get a rule setting je_pridelitelny to 0.
            List<String> notAssignableLoanCategories = jdbc.queryForList(
                    "select ID_VYPKAT from DEF_VYPKAT where JE_PUJC = 0 ORDER BY PORADI",
                    String.class
            );
            int order = 0;
            for (String notAssignableLoanCategory : notAssignableLoanCategories) {
                order ++;
                f.sql("insert into VYPUC_RULE (PORADI, match_vypkat, je_pridelitelny) VALUES (" + order + ", '" + notAssignableLoanCategory + "', 0)").run();
            }
        }).run();

        // VYPKAT NELZE REZE, zadatelny
        f.sql("update vypuc_rule set poradi = poradi+10000 where id_vypuc_rule != 1").run();
        f.database(jdbc -> {
            // Categories with JE_REZE = 0 get a rule setting je_zadatelny to 0.
            List<String> notLendableLoanCategories = jdbc.queryForList(
                    "select ID_VYPKAT from DEF_VYPKAT where JE_REZE = 0 ORDER BY PORADI",
                    String.class
            );
            int order = 0;
            for (String notLendableLoanCategory : notLendableLoanCategories) {
                order ++;
                f.sql("insert into VYPUC_RULE (PORADI, match_vypkat, je_zadatelny) VALUES (" + order + ", '" + notLendableLoanCategory + "', 0)").run();
            }
        }).run();

        // CTENKAT NELZE PUJCIT
        f.sql("update vypuc_rule set poradi = poradi+10000 where id_vypuc_rule != 1").run();
        f.database(jdbc -> {
            // This query has no ORDER BY, so the order of reader categories within the block is
            // left to the database.
            List<String> notLendableReaderCategories = jdbc.queryForList(
                    "select ID_CTENKAT from DEF_CTENKAT where JE_PUJC = 0",
                    String.class
            );
            int order = 0;
            for (String notLendableReaderCategory : notLendableReaderCategories) {
                order ++;
                // Each reader category takes two consecutive orders, one rule clearing
                // je_zadatelny and one clearing je_pridelitelny; the first category gets 1 and 2,
                // the next 3 and 4.
                f.sql("insert into VYPUC_RULE (PORADI, match_ctenkat, je_zadatelny) VALUES (" + order + ", '" + notLendableReaderCategory + "', 0)").run();
                order ++;
                f.sql("insert into VYPUC_RULE (PORADI, match_ctenkat, je_pridelitelny) VALUES (" + order + ", '" + notLendableReaderCategory + "', 0)").run();
            }
        }).run();

        // STATUS NELZE PUJCIT
        f.sql("update vypuc_rule set poradi = poradi+10000 where id_vypuc_rule != 1").run();
        f.database(jdbc -> {
            // Statuses with JE_VYPUC = 0 get a rule clearing je_pridelitelny; the numeric id is
            // written as quoted text because match_status is a text column.
            List<Long> notAssignableStatuses = jdbc.queryForList(
                    "select ID_STATUS from DEF_STATUS where JE_VYPUC = 0",
                    Long.class
            );
            int order = 0;
            for (Long notAssignableStatus : notAssignableStatuses) {
                order ++;
                f.sql("insert into VYPUC_RULE (PORADI, match_status, je_pridelitelny) VALUES (" + order + ", '" + notAssignableStatus + "', 0)").run();
            }
        }).run();

        // STATUS NELZE REZE, zadatelny
        f.sql("update vypuc_rule set poradi = poradi+10000 where id_vypuc_rule != 1").run();
        f.database(jdbc -> {
            // Statuses with JE_REZE = 0 get a rule clearing je_zadatelny.
            List<Long> notRequestableStatuses = jdbc.queryForList(
                    "select ID_STATUS from DEF_STATUS where JE_REZE = 0",
                    Long.class
            );
            int order = 0;
            for (Long notRequestableStatus : notRequestableStatuses) {
                order ++;
                f.sql("insert into VYPUC_RULE (PORADI, match_status, je_zadatelny) VALUES (" + order + ", '" + notRequestableStatus + "', 0)").run();
            }
        }).run();

        // DEPARTMENT NEREZE_LOK NEREZE_STATUS NEREZE_TEMSKUP
        f.sql("update vypuc_rule set poradi = poradi+10000 where id_vypuc_rule != 1").run();
        f.database(new Consumer<JdbcTemplate>() {
            @Override
            public void accept(JdbcTemplate jdbc) {
                List<Long> fromMostSpecificsOrderedDepartmentIds = jdbc.queryForList(
                        "select level1.ID_PUJC\n" +
                                "from DEF_PUJC level1\n" +
                                "left join DEF_PUJC level2 on (level1.FK_NADR = level2.ID_PUJC)\n" +
                                "left join DEF_PUJC level3 on (level2.FK_NADR = level3.ID_PUJC)\n" +
                                "left join DEF_PUJC level4 on (level3.FK_NADR = level4.ID_PUJC)\n" +
                                "ORDER BY level4.id_pujc nulls last, level3.id_pujc nulls last, level2.ID_PUJC nulls last",
                        Long.class
                );
                int order = 0;
                // The location lookup is loaded once for the whole block and reused for every
                // department.
                Map<String, Long> locationConversionTable = getLocationCodeToIdMigrationTable(jdbc);
                for (Long departmentId : fromMostSpecificsOrderedDepartmentIds) {
                    // LID NO ORDER DUE TO NOT RESERVABILITY
                    List<String> vals = getVals(jdbc, departmentId, "VYPUC", "LZEOBJEDNEREZ");
                    Assert.state(vals.size() <= 1, "Unsupported counter on VYPUC.LZEOBJEDNEREZ");
                    // An absent key counts the same as "NE": both make each lock below produce a
                    // matching je_pridelitelny rule as well as the je_zadatelny rule.
                    boolean cloneNotReservabilityToOrders = vals.isEmpty() || vals.get(0).equals("NE");

                    // LID OBJEDNAVKA JE MOZNA, ALE MAM ZAMEK NA LOKACI
                    List<String> notReservableLocationCodes = getParsedVals(jdbc, departmentId, "KATALOG", "NEREZE_LOK", "|");
                    // Null means the key is absent; a present key whose codes do not convert
                    // yields an empty list and no row.
                    if (notReservableLocationCodes != null) {
                        // Passing false means codes missing from DEF_LOKACE are logged and not
                        // carried over as old codes.
                        List<String> newLocationIdStrings = convertLocationCodesToIds(locationConversionTable, notReservableLocationCodes, logger, false);
                        if (!newLocationIdStrings.isEmpty()) {
                            // Parsing and reprinting normalises each id, e.g. "007" becomes "7";
                            // any entry that is not a whole number throws NumberFormatException.
                            String locationIdsString = newLocationIdStrings.stream().map(Long::parseLong).map(String::valueOf).collect(Collectors.joining(","));
                            order ++;
                            f.sql("insert into VYPUC_RULE (PORADI, match_pujc, match_lok, je_zadatelny) VALUES (" + order + ", " + departmentId + ", '" + locationIdsString + "', 0)").run();
                            if (cloneNotReservabilityToOrders) {
                                order ++;
                                f.sql("insert into VYPUC_RULE (PORADI, match_pujc, match_lok, je_pridelitelny) VALUES (" + order + ", " + departmentId + ", '" + locationIdsString + "', 0)").run();
                            }

                        }
                    }

                    // LID OBJEDNAVKA JE MOZNA, ALE MAM ZAMEK NA STATUSU
                    List<String> notReservableStatuses = getParsedVals(jdbc, departmentId, "KATALOG", "NEREZE_STATUS", "|");
                    if (ListUtil.hasLength(notReservableStatuses)) {
                        // Status values from the ini must be whole numbers; they are normalised
                        // and joined the same way as locations.
                        String statusIdsString = notReservableStatuses.stream().map(Long::parseLong).map(String::valueOf).collect(Collectors.joining(","));
                        order ++;
                        f.sql("insert into VYPUC_RULE (PORADI, match_pujc, match_status, je_zadatelny) VALUES (" + order + ", " + departmentId + ", '" + statusIdsString + "', 0)").run();
                        if (cloneNotReservabilityToOrders) {
                            order ++;
                            f.sql("insert into VYPUC_RULE (PORADI, match_pujc, match_status, je_pridelitelny) VALUES (" + order + ", " + departmentId + ", '" + statusIdsString + "', 0)").run();
                        }
                    }

                    List<String> notReservableTemskups = getParsedVals(jdbc, departmentId, "KATALOG", "NEREZE_TEMSKUP", "|");
                    if (ListUtil.hasLength(notReservableTemskups)) {
                        // Thematic group values are joined unchanged, with no numeric parsing.
                        String temskupIdsString = notReservableTemskups.stream().collect(Collectors.joining(","));
                        order ++;
                        f.sql("insert into VYPUC_RULE (PORADI, match_pujc, match_temskup, je_zadatelny) VALUES (" + order + ", " + departmentId + ", '" + temskupIdsString + "', 0)").run();
                        if (cloneNotReservabilityToOrders) {
                            order ++;
                            f.sql("insert into VYPUC_RULE (PORADI, match_pujc, match_temskup, je_pridelitelny) VALUES (" + order + ", " + departmentId + ", '" + temskupIdsString + "', 0)").run();
                        }
                    }
                }
            }
            // Reads one ini value and splits it on the delimiter after removing a single leading
            // and a single trailing delimiter, e.g. "|3|5|" becomes "3|5" before splitting.
            // Substring by one character assumes a one-character delimiter, as with "|". Returns
            // null when the key is absent, and wraps any failure with the section, key and
            // department.
            private List<String> getParsedVals(JdbcTemplate jdbc, Long departmentId, String section, String key, String valuesDelimiter) {
                try {
                    List<String> vals = getVals(jdbc, departmentId, section, key);
                    if (vals.isEmpty()) {
                        return null;
                    }
                    String val = vals.get(0);
                    if (val.startsWith(valuesDelimiter)) {
                        val = val.substring(1);
                    }
                    if (val.endsWith(valuesDelimiter)) {
                        val = val.substring(0, val.length()-1);
                    }
                    return new StringToStringListConverter(valuesDelimiter).skipBlankItems().trimResults(true).convert(val);
                } catch (Exception e) {
                    throw new RuntimeException("Error while loading or parsing ini " + section + "." + key + " on department " + departmentId, e);
                }
            }
            // Same lookup as the earlier block's getVals: empty when the key is absent, and it
            // throws on more than one value.
            private List<String> getVals(JdbcTemplate jdbc, Long departmentId, String section, String key) {
                List<String> vals = jdbc.queryForList("select hodnota from ini_file where FK_SEKCE = '"+ section + "' and fk_klic = '" + key + "' and fk_pujc = " + departmentId, String.class);
                if (vals.size() > 1) {
                    throw new RuntimeException("More than 1 value of " + key);
                }
                return vals;
            }
        }).run();

        // These names must match the value columns created for vypuc_rule, because the splitting,
        // deletion and sorting steps build SQL from them.
        List<String> valueCols = List.of("je_zadatelny", "je_pridelitelny", "je_pripravovany", "je_prez", "je_mail", "DOBA_VYP", "DOBA_U1", "DOBA_U2", "DOBA_U3", "DOBA_U4", "POPL_VYP", "POPL_OBJ", "POPL_REZE", "POPL_PROL", "POPL_U1", "POPL_U2", "POPL_U3", "POPL_U4", "POPL_U5", "DATUM_U1", "DATUM_U2", "DATUM_U3", "DATUM_U4", "DATUM_U5", "CAS_JEDNOTKA", "POKUTA", "KALENDAR", "POND", "UTER", "STRE", "CTVR", "PATE", "SOBO", "NEDE", "TISK_U1", "TISK_U2", "TISK_U3", "TISK_U4", "TISK_U5", "MAX_VYP", "MAX_PROL", "JE_PROL_OD_KON_VYP", "ZPUS_PUJC", "JE_PUJC_SELFCHECK");
        List<String> matcherCols = List.of("match_always", "match_vypkat", "match_ctenkat", "match_pujc", "match_lok", "match_temskup", "match_status");
        // The map values become matcher.fk_matcher_type, one type for each match_* column.
        Map<String, String> matcherColsToMatcherTypes = new HashMap<>();
        matcherColsToMatcherTypes.put("match_always", "Always");
        matcherColsToMatcherTypes.put("match_vypkat", "ExemplarLoanCategory");
        matcherColsToMatcherTypes.put("match_ctenkat", "UserReaderCategory");
        matcherColsToMatcherTypes.put("match_pujc", "WithinDepartment");
        matcherColsToMatcherTypes.put("match_lok", "ExemplarLocation");
        matcherColsToMatcherTypes.put("match_temskup", "ExemplarThematicGroup");
        matcherColsToMatcherTypes.put("match_status", "ExemplarStatus");

        // Splitting has to come before the empty-row deletion, since the split is what produces
        // the rows that have every value column null.
        f.database(jdbc -> splitLoanRulesToSingleRows(jdbc, logger, matcherCols, valueCols )).run();
        // Department id 0 is turned into no department matcher, and this runs on the rows after
        // they have been split.
        f.sql("update vypuc_rule set match_pujc = null where match_pujc = 0").run();

        // Empty rows are deleted both before and after the simplification, and the final
        // renumbering runs only once the row set is settled.
        f.database(jdbc -> deleteEmptyLoanRuleRows(jdbc, logger, valueCols)).run();
        f.database(jdbc -> new LoanRulesSimplification(logger, jdbc, valueCols).run()).run();
        f.database(jdbc -> deleteEmptyLoanRuleRows(jdbc, logger, valueCols)).run();
        f.database(jdbc -> sortLoanRuleOrders(jdbc, logger, valueCols)).run();

        // Rows with no matcher column set, such as the 999999999 default row, get match_always =
        // 1, so every row gets at least one matcher when the columns are copied.
        f.sql("update vypuc_rule set match_always = 1 where " + matcherCols.stream().map(col -> col + " is null").collect(Collectors.joining(" and "))).run();
        f.database(jdbc -> copyColumnMatchersToMatcherTable(jdbc, logger, matcherColsToMatcherTypes)).run();
        // The match_* columns are dropped only after their contents have been copied into the
        // matcher tables.
        matcherCols.forEach(matcherCol -> f.dropColumn("vypuc_rule", matcherCol).run());
        // Always matchers take "1" from match_always when they are copied, and this clears that
        // value.
        f.sql("update matcher set val = null where fk_matcher_type = 'Always' and val is not null").run();
	}
}
