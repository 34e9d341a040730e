/*
 * Fills the search query that returns the fk_vypuc column, as integers, of rows in the upominky
 * table. Each filter that is present adds an AND condition. The department and reader-category
 * filters set flags. The joins to vypuc and ctenari are added from those flags once all conditions
 * are written. A filter present with an empty value makes fillQuery return false instead of
 * finishing the query. Reminders with a set dat_tisk are excluded unless SENT_INCLUDED is true.
 */
package cz.sollania.portaro.loan.reminder;

import cz.sollania.portaro.commons.database.QueryUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.UserConstants;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbLoanReminderIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, Integer> {

    public SpringDbLoanReminderIdSearchLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        // Sets upominky as the table, and fk_vypuc as both the selected column and the one the row
        // mapper reads as Integer.
        super(jdbcTemplate, queryFactory, "upominky", "fk_vypuc", new SelectedColumnRowMapper<>(Integer.class, "fk_vypuc"));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams p) {
        // With flags, each table is joined at most once, even when several filters need it.
        boolean joinWithLoans = false;
        boolean joinWithReaders = false;

        sq.from("upominky");

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            // An empty department list returns false before any IN clause is added.
            if (!p.hasLength(CoreSearchParams.DEPARTMENT)) {
                return false;
            }
            joinWithLoans = true;
            sq.where().and()
                    .in(QueryUtils.TC("vypuc", "fk_pujc"), ListUtil.getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        if (p.has(LoanReminderConstants.SearchParams.LOAN_REMINDER_TYPE)) {
            if (!p.hasLength(LoanReminderConstants.SearchParams.LOAN_REMINDER_TYPE)) {
                return false;
            }
            sq.where().and()
                    .in(QueryUtils.TC("upominky", "cis_upom"), ListUtil.getListOfIds(p.get(LoanReminderConstants.SearchParams.LOAN_REMINDER_TYPE)));
        }

        // Both an absent SENT_INCLUDED and false keep only rows whose dat_tisk is null; only true
        // lets printed reminders through.
        if (!p.has(LoanReminderConstants.SearchParams.SENT_INCLUDED) || !p.get(LoanReminderConstants.SearchParams.SENT_INCLUDED)) {
            sq.where().and().isNull(QueryUtils.TC("upominky", "dat_tisk"));
        }

        if (p.has(UserConstants.SearchParams.READER_CATEGORY)) {
            if (!p.hasLength(UserConstants.SearchParams.READER_CATEGORY)) {
                return false;
            }
            joinWithReaders = true;
            // The reader category sits on ctenari, which is reached through vypuc.fk_uziv_cten, so
            // the loan join is also needed.
            joinWithLoans = true;
            sq.where().and()
                    .in(QueryUtils.TC("ctenari", "fk_ctenkat"), ListUtil.getListOfIds(p.get(UserConstants.SearchParams.READER_CATEGORY)));
        }

        if (joinWithLoans) {
            sq.joins().add("vypuc", QueryUtils.COLSEQ(QueryUtils.TC("vypuc", "fk_vypuc"), QueryUtils.TC("upominky", "fk_vypuc")));
        }

        // This join comes after the vypuc join because its condition refers to a vypuc column.
        if (joinWithReaders) {
            sq.joins().add("ctenari", QueryUtils.COLSEQ(QueryUtils.TC("ctenari", "fk_uziv"), QueryUtils.TC("vypuc", "fk_uziv_cten")));
        }

        // Count queries get no ordering. Otherwise rows are sorted newest dat_gen first.
        if (!count) {
            sq.orderBy().addDesc(QueryUtils.TC("upominky", "dat_gen"));
        }

        return true;
    }

}
