/*
 * Deletes a reader's pending loans with three statements in one transaction. It first hands each
 * exemplar this reader was holding to the next waiting reader, then removes the branch links of
 * the pending rows, then removes the rows themselves. Lent loans (cis_reze 0) and returned ones
 * (dat_vr set) are left alone.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.User;

import java.util.Map;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Smaze ctenarovy cekajici vypujcky (objednavky, rezervace, mista v poradniku) vcetne jejich vazeb na pujcovny. Pouziva se pri mazani ctenare.
 * Exemplar, ktery ctenarovi cekal (pripravena objednavka nebo rezervace), dostane prvni ctenar z poradniku dokumentu jako
 * neodeslanou rezervaci, jako pri vraceni; poradniky pak precisluje {@link PozRezUpdater}.
 */
@RequiredArgsConstructor
public class ReservationsDeleter implements Consumer<@NonNull User> {

    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final TransactionTemplate transactionTemplate;

    /**
     * Here h is each active row of the reader in states 52-54 that has an exemplar. w is the first
     * queue row (cis_reze 1-50) of another reader on the same record whose exemplar is empty or
     * the same one, ordered by position then id_vypuc. That row becomes state 53 with h's
     * exemplar, leaving a gap in the queue.
     */
    private static final String HAND_OVER_SQL = """
            update vypuc2 w set cis_reze = 53, fk_ex = h.fk_ex
            from vypuc2 h
            where h.fk_uziv_cten = :reader and h.dat_vr is null and h.cis_reze in (52, 53, 54) and h.fk_ex is not null
              and w.id_vypuc = (select f.id_vypuc from vypuc2 f
                                where f.record_id = h.record_id and f.dat_vr is null and f.cis_reze between 1 and 50 and f.fk_uziv_cten <> :reader
                                  and (f.fk_ex is null or f.fk_ex = h.fk_ex)
                                order by f.cis_reze, f.id_vypuc limit 1)""";

    @Override
    public void accept(@NonNull User user) {
        transactionTemplate.executeWithoutResult(txStatus -> {
            // This must run first, because the deletes below remove the h rows it reads from.
            jdbcTemplate.update(HAND_OVER_SQL, Map.of("reader", user.getId()));

            // Branch links are deleted before the vypuc2 rows because their subquery selects the
            // ids from vypuc2.
            DeleteQuery branchesDq = queryFactory.newDeleteQuery();
            branchesDq.delete("vypuc_reze_pujcovny");
            branchesDq.where().in("fk_vypuc", sq -> {
                sq.select("id_vypuc");
                sq.from("vypuc2");
                sq.where().eq("fk_uziv_cten", user.getId()).and().notEq("cis_reze", LoanState.LENT.toCisReze()).and().isNull("dat_vr");
            });
            jdbcTemplate.update(branchesDq.getSql(), branchesDq.getParamMap());

            DeleteQuery dq = queryFactory.newDeleteQuery();
            dq.delete("vypuc2");
            dq.where().eq("fk_uziv_cten", user.getId()).and().notEq("cis_reze", LoanState.LENT.toCisReze()).and().isNull("dat_vr");
            jdbcTemplate.update(dq.getSql(), dq.getParamMap());
        });
    }
}
