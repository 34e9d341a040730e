/*
 * Renumbers the waiting-list positions of active loans with a single SQL update inside one
 * transaction.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.User;

import java.util.Map;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Po odstraneni cekajicich vypujcek ctenare precisluje poradniky (cis_reze 1-50), aby v poradi
 * nezustaly mezery.
 */
@RequiredArgsConstructor
public class PozRezUpdater implements Consumer<@NonNull User> {

    /**
     * For every record, active rows (dat_vr null) with cis_reze 1 to 50 are numbered 1, 2, ... by
     * their current position, with ties broken by id_vypuc. Only rows whose number changes are
     * written: for example, positions 1, 3, 4 become 1, 2, 3, updating two rows. States 0 and
     * 51-54 lie outside the range and stay untouched.
     */
    private static final String RENUMBER_SQL = """
            update vypuc2 set cis_reze = queue.position
            from (select id_vypuc, row_number() over (partition by record_id order by cis_reze, id_vypuc) as position
                  from vypuc2
                  where dat_vr is null and cis_reze between :first and :last) queue
            where vypuc2.id_vypuc = queue.id_vypuc and vypuc2.cis_reze <> queue.position""";

    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final TransactionTemplate transactionTemplate;

    @Override
    public void accept(@NonNull User user) {
        // The update covers all records, not only those of the given user.
        transactionTemplate.executeWithoutResult(txStatus -> jdbcTemplate.update(RENUMBER_SQL, Map.of(
                "first", 1,
                "last", LoanState.MAX_WAITING_LIST_CIS_REZE
        )));
    }
}
