/*
 * Counts readers waiting for a document: loan rows of that record with no return date and a
 * cis_reze from 1 up to the waiting-list maximum.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;

/**
 * Pocet ctenaru v poradniku na dokument (aktivni vypujcky s cis_reze 1-50).
 */
@RequiredArgsConstructor
public class SpringDbReservationsCountLoader implements ReservationsCountLoader {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public int getReservationsInQueueCount(UUID documentId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCount();
        sq.from("vypuc2");
        // BETWEEN includes both ends, so codes 1 and the maximum itself count; a row with a return
        // date is left out even when its code is in range.
        sq.where()
                .eq(TC("vypuc2", "record_id"), documentId)
                .and().isNull(TC("vypuc2", "dat_vr"))
                .and().between(TC("vypuc2", "cis_reze"), 1, LoanState.MAX_WAITING_LIST_CIS_REZE);
        // COUNT always returns a number, and requireNonNull guards the unboxing to int.
        return Objects.requireNonNull(jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class));
    }
}
