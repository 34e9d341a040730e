/*
 * Loads the items of one payment from platby_placeni_polozky and serves as its own row mapper,
 * turning each row into a UserTypedBilance. Each row triggers two lookups, one through the user
 * loader and one through the amount-type loader, so a payment with n items makes 2n loader calls.
 * A payment with no rows yields an empty list.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.BasicUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class SpringDbPaymentItemLoader implements PaymentItemLoader, RowMapper<TypedUserAmount> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final ByIdLoadable<BasicUser, Integer> basicUserLoader;

    @NonNull
    private final ByIdLoadable<AmountType, Integer> amountTypeLoader;

    @Override
    public List<TypedUserAmount> getAllByPaymentId(int paymentId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("platby_placeni_polozky")
                .where()
                .eq("fk_platby_placeni", paymentId);

        // Passing this as the RowMapper sends every result row through mapRow below.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public TypedUserAmount mapRow(ResultSet rs, int rowNum) throws SQLException {
        // JDBC getInt returns 0 for SQL NULL, so a missing owner or fee type reaches the loaders
        // as id 0.
        BasicUser user = basicUserLoader.getById(rs.getInt("fk_uziv_vlastnik"));
        // getDouble likewise returns 0.0 for a NULL castka.
        double amount = rs.getDouble("castka");
        AmountType type = amountTypeLoader.getById(rs.getInt("fk_popl"));
        return new UserTypedBilance(user, amount, type);
    }

}
