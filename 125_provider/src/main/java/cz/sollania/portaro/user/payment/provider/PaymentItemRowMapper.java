/*
 * Maps one JDBC result row of a payment item to a user balance with amount and amount type,
 * resolving the owning user and the type through their id loaders, so each row costs two extra
 * lookups.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.user.BasicUser;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Slf4j
public class PaymentItemRowMapper implements RowMapper<TypedUserAmount> {

    @NonNull
    private final ByIdLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull
    private final ByIdLoadable<AmountType, Integer> amountTypeLoader;

    @Override
    @Transactional(readOnly = true)
    public TypedUserAmount mapRow(ResultSet rs, int rowNum) throws SQLException {
        // A SQL NULL in either id column reads as 0 via getInt, and that 0 is then passed to the
        // loader as the id.
        BasicUser user = basicUserLoader.getById(rs.getInt("fk_uziv_vlastnik"));
        BigDecimal amount = rs.getBigDecimal("castka");
        AmountType type = amountTypeLoader.getById(rs.getInt("fk_popl"));

        return new UserTypedBilance(user, amount, type);
    }

}
