/*
 * Finds reminder ids, taken from the loan column of the reminder table, by filling a SQL select
 * from a parameter map. Joins to loans and readers are added only when a filter needs them.
 * fillQuery returns false when a filter is given with no values, and mandatorySorting fixes the
 * row order.
 */
package cz.sollania.portaro.loan.reminder;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.UserConstants;

import java.util.Collection;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbLoanReminderIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, Integer, RangePaging> {

    public SpringDbLoanReminderIdSearchLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        // Selects only the fk_vypuc column and maps each row to an Integer id.
        super(jdbcTemplate, queryFactory, "upominky", "fk_vypuc", (RowMapper) new SelectedColumnRowMapper(Integer.class, "fk_vypuc"));
    }

    @Override
    protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        // Filters only set these flags, and the joins are added once at the end, so a table shared
        // by several filters is never joined twice.
        boolean joinWithLoans = false;
        boolean joinWithReaders = false;

        sq.from("upominky");
        if (p.hasNotNull(CoreSearchParams.DEPARTMENT)) {
            // A department filter that is present but empty ends the fill with false instead of
            // adding an empty IN list.
            if (!p.hasLength(CoreSearchParams.DEPARTMENT)) {
                return false;
            } else {
                joinWithLoans = true;
                // Departments are matched on the loan's fk_pujc column, which needs the loan join
                // added below.
                sq.where().and().in(QueryUtils.TC("vypuc", "fk_pujc"), ListUtil.getListOfIds((Collection) p.get(CoreSearchParams.DEPARTMENT)));
            }
        }

        if (p.hasNotNull(LoanReminderConstants.SearchParams.LOAN_REMINDER_TYPE)) {
            if (!p.hasLength(LoanReminderConstants.SearchParams.LOAN_REMINDER_TYPE)) {
                return false;
            } else {
                // Type ids are compared with cis_upom, the same number the converter maps to a
                // LoanReminderType.
                sq.where().and().in(QueryUtils.TC("upominky", "cis_upom"), ListUtil.getListOfIds((Collection) p.get(LoanReminderConstants.SearchParams.LOAN_REMINDER_TYPE)));
            }
        }

        // Unless sentIncluded is true, only reminders with no dat_tisk, the sent date, are kept.
        if (p.isEmptyOrFalse(LoanReminderConstants.SearchParams.SENT_INCLUDED)) {
            sq.where().and().isNull(QueryUtils.TC("upominky", "dat_tisk"));
        }

        if (p.hasNotNull(UserConstants.SearchParams.READER_CATEGORY)) {
            if (!p.hasLength(UserConstants.SearchParams.READER_CATEGORY)) {
                return false;
            } else {
                joinWithReaders = true;
                // Reader category needs both joins, because readers are reached through the loan's
                // fk_uziv_cten column.
                joinWithLoans = true;
                sq.where().and().in(QueryUtils.TC("ctenari", "fk_ctenkat"), ListUtil.getListOfIds((Collection) p.get(UserConstants.SearchParams.READER_CATEGORY)));
            }
        }

        if (joinWithLoans) {
            sq.joins().add("vypuc", QueryUtils.COLSEQ(QueryUtils.TC("vypuc", "fk_vypuc"), QueryUtils.TC("upominky", "fk_vypuc")));
        }

        if (joinWithReaders) {
            sq.joins().add("ctenari", QueryUtils.COLSEQ(QueryUtils.TC("ctenari", "fk_uziv"), QueryUtils.TC("vypuc", "fk_uziv_cten")));
        }

        return true;
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams p) {
        // Newest generation date comes first, and loan id and reminder number break ties, so two
        // reminders generated at the same instant are ordered by descending fk_vypuc.
        return Sorting.ofDesc(new String[]{QueryUtils.TC("upominky", "dat_gen"), QueryUtils.TC("upominky", "fk_vypuc"), QueryUtils.TC("upominky", "cis_upom")});
    }

}
