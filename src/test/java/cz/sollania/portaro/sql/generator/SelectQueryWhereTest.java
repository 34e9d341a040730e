/*
 * Builds select and update queries with the generator and compares the SQL text with the parameter
 * map. Each value becomes a named parameter p1, p2 and so on in the order it is added, also in
 * subqueries and expression terms. Brackets group conditions, and the revealed query shows the
 * values inline.
 */
package cz.sollania.portaro.sql.generator;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * Record loading and search build their SQL by the query generator: values must go to parameters
 * and conditions must keep their grouping.
 */
class SelectQueryWhereTest {

    @Test
    void conditionsAreJoinedAndValuesAreParameters() {
        UUID recordId = UUID.randomUUID();
        SelectQuery sq = new SelectQuery();
        sq.select("id", "name").from("record");
        // and() on an empty where adds no leading AND; brackets() opens a group that the following
        // or() joins inside, and isNull adds no parameter.
        sq.where().and().eq("fk_fond", 3)
                .and().brackets()
                    .eq("id", recordId)
                    .or().isNull("deletion_event_id");
        sq.orderBy().addAsc("sorting_key");

        assertEquals("SELECT id, name FROM record WHERE fk_fond = :p1 AND (id = :p2 OR deletion_event_id IS NULL) ORDER BY sorting_key", sq.getSql());
        // Parameters are numbered from 1 in the order their values were added.
        assertEquals(3, sq.getParamMap().get("p1"));
        assertEquals(recordId, sq.getParamMap().get("p2"));
    }

    @Test
    void emptyInMatchesNothingAndEmptyBracketsAreLeftOut() {
        SelectQuery sq = new SelectQuery();
        // An empty IN list is written as 1 = 0, so the where stays valid SQL and matches no row.
        sq.select("id").from("record_holding").where().in("record_id", List.of());
        // and() with empty brackets adds nothing, so no dangling AND or () appears.
        sq.where().and().brackets();
        assertEquals("SELECT id FROM record_holding WHERE 1 = 0", sq.getSql());
    }

    @Test
    void subqueryAndTermsShareParametersOfOuterQuery() {
        TblRef field = TblRef.ofAliased("record_field", "rf");
        SelectQuery sq = new SelectQuery();
        sq.select("*").from("record_field");
        // Expressions.term writes the aliased column rf.record_id; the lambda subquery numbers its
        // values after those of the outer query, so its 7 is p2.
        sq.where().and().exp(Expressions.term(field.col("record_id"), Expressions.eq(5)))
                .and().in("record_id", sub -> sub.select("id").from("record").where().eq("fk_fond", 7));

        assertEquals("SELECT * FROM record_field WHERE rf.record_id = :p1 AND record_id IN (SELECT id FROM record WHERE fk_fond = :p2)", sq.getSql());
        assertEquals(7, sq.getParamMap().get("p2"));
    }

    @Test
    void updateSetsParametersAndRevealedQueryQuotesStrings() {
        UpdateQuery uq = new UpdateQuery();
        uq.update("opac_rating");
        uq.set().add("counter", 2);
        uq.where().eq("nazev", "O'Brien");
        assertEquals("UPDATE opac_rating SET counter = :p1 WHERE nazev = :p2", uq.getSql());
        // The revealed query doubles the single quote as SQL string literals need, while the real
        // SQL keeps the value only in the parameter, as the next line checks.
        assertEquals("UPDATE opac_rating SET counter = 2 WHERE nazev = 'O''Brien'", uq.getRevealedParamsQuery());
        assertFalse(uq.getSql().contains("Brien"));
    }
}
