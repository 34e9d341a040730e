/*
 * Loads when a reader last borrowed a document by taking the MAX of the loan date over loan rows
 * that match the record id, the reader and the lent state code.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.MAX;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;

/**
 * Kdy si ctenar dokument naposledy vypujcil: datum vypujceni (dat_vyp) jeho posledni vypujcky.
 */
@RequiredArgsConstructor
public class SpringDbLastUserLoanDateLoader implements LastUserLoanDateLoader {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public Optional<Date> getLastUserLoanDate(UUID documentId, Integer userId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(MAX(TC("vypuc2", "dat_vyp")));
        sq.from("vypuc2");
        // Only rows whose cis_reze equals the lent state's code take part, so rows in any other
        // state do not move the date.
        sq.where()
                .eq(TC("vypuc2", "record_id"), documentId)
                .and().eq(TC("vypuc2", "fk_uziv_cten"), userId)
                .and().eq(TC("vypuc2", "cis_reze"), LoanState.LENT.toCisReze());
        Timestamp lastLoanDate = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Timestamp.class);
        // The aggregate always yields one row; if the reader never had the document lent, its
        // value is NULL and an empty Optional is returned.
        return Optional.ofNullable(lastLoanDate);
    }
}
