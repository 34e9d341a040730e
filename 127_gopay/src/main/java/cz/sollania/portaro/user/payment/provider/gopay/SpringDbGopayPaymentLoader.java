/*
 * Loads GoPay payments by joining the general payment table platby_placeni with
 * platby_placeni_gopay on the payment id, and maps each row with the injected row mapper. The two
 * public lookups differ only in the where condition they hand to findOne, and both run in
 * read-only transactions.
 */
package cz.sollania.portaro.user.payment.provider.gopay;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.beans.ConstructorProperties;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory", "gopayPaymentRowMapper"})))
public class SpringDbGopayPaymentLoader implements GopayPaymentLoader {
	
	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;
	@NonNull
	private final QueryFactory queryFactory;
	@NonNull
	private final RowMapper<GopayPayment> gopayPaymentRowMapper;

	// Filters on the GoPay table's foreign key, which the join makes equal to the general payment
	// id.
	@Transactional(readOnly = true)
	@Override
	public GopayPayment getById(@NonNull final Integer id) {
		return findOne(sq -> sq.where().eq("fk_platby_placeni", id));
	}

	@Transactional(readOnly = true)
	@Override
	public GopayPayment getByGopayPaymentId(final long gopayPaymentId) {
		return findOne(sq -> sq.where().eq("gopay_payment_id", gopayPaymentId));
	}
	
	// Because the join is inner, a payment without a GoPay row is never found. queryForObject
	// requires exactly one row: zero rows throws EmptyResultDataAccessException, and several rows
	// throw IncorrectResultSizeDataAccessException, instead of returning null.
	private GopayPayment findOne(Consumer<SelectQuery> whereClauseModifier) {
		SelectQuery sq = queryFactory.newSelectQuery();
		sq.select(QueryUtils.WHOLE("platby_placeni"), QueryUtils.WHOLE("platby_placeni_gopay"));
		sq.from("platby_placeni");
		sq.joins().add("platby_placeni_gopay", QueryUtils.COLSEQ(QueryUtils.TC("platby_placeni", "id_platby_placeni"), QueryUtils.TC("platby_placeni_gopay", "fk_platby_placeni")));
		whereClauseModifier.accept(sq);
		return jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), gopayPaymentRowMapper);
	}

}
