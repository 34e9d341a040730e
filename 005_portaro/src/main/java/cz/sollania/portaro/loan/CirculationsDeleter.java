/*
 * Removes a reader's circulation history in one transaction with two deletes. The first removes
 * the reader's vypuc rows, except those whose fk_vypuc points at a vypuc2 row with no dat_vr. The
 * second removes the reader's vypuc2 rows that have dat_vr. If the second delete fails, the first
 * is rolled back as well.
 */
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
 * Smaze ctenarovu historii vypujcek: zaznamy obehu (vypuc) a vracene vypujcky. Pouziva se pri mazani ctenare.
 */
@RequiredArgsConstructor
public class CirculationsDeleter implements Consumer<@NonNull User> {

    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final TransactionTemplate transactionTemplate;

    @Override
    public void accept(@NonNull User user) {
        transactionTemplate.executeWithoutResult(txStatus -> {
            DeleteQuery circulationsDq = queryFactory.newDeleteQuery();
            circulationsDq.delete("vypuc");
            // the rows of his loans not returned stay, as those loans (vypuc2) do
            circulationsDq.where().eq("fk_uziv_cten", user.getId()).and().notIn("fk_vypuc", sq -> sq.select("id_vypuc").from("vypuc2").where().isNull("dat_vr"));
            jdbcTemplate.update(circulationsDq.getSql(), circulationsDq.getParamMap());

            DeleteQuery returnedDq = queryFactory.newDeleteQuery();
            returnedDq.delete("vypuc2");
            // Rows with null dat_vr, such as active loans, reservations and orders, are kept,
            // which matches the vypuc rows kept by the first delete.
            returnedDq.where().eq("fk_uziv_cten", user.getId()).and().isNotNull("dat_vr");
            jdbcTemplate.update(returnedDq.getSql(), returnedDq.getParamMap());
        });
    }
}
