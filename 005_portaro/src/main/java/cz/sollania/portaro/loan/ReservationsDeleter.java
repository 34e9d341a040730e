package cz.sollania.portaro.loan;

import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.User;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Smaze ctenarovy cekajici vypujcky (objednavky, rezervace, mista v poradniku) vcetne jejich vazeb na pujcovny. Pouziva se pri mazani ctenare.
 */
@RequiredArgsConstructor
public class ReservationsDeleter implements Consumer<@NonNull User> {

    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final TransactionTemplate transactionTemplate;

    @Override
    public void accept(@NonNull User user) {
        transactionTemplate.executeWithoutResult(txStatus -> {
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
