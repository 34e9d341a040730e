/*
 * Builds a PaymentBasic from one result-set row. The department, payer, optional cashier and the
 * payment's items are loaded through the injected loaders, so mapping each row makes further
 * loader calls. The items are wrapped in an AmountGroup inside a BasicPayCommand, which is the
 * request the payment is constructed from. The id, timestamps and error are set on the payment
 * afterwards.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.payment.BasicPayCommand;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentBasic;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.user.BasicUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;

@RequiredArgsConstructor
public class PaymentRowMapper implements RowMapper<Payment> {

	@NonNull
	private final ByIdLoadable<BasicUser, Integer> basicUserLoader;

	@NonNull
	private final ByIdLoadable<Department, Integer> departmentLoader;

	@NonNull
	private final PaymentItemLoader paymentItemLoader;

	@Override
	public Payment mapRow(ResultSet rs, int rowNum) throws SQLException {
		final int id = rs.getInt("id_platby_placeni");
		final String provider = rs.getString("provider");
		// The department column must not be null, enforced by DbUtils.getIntegerNotNull.
		final Department department = departmentLoader.getById(DbUtils.getIntegerNotNull(rs, "fk_pujc"));
		// getInt yields 0 for SQL NULL, and the payer id is passed to the loader as it is.
		final int payerId = rs.getInt("fk_uziv_platce");
		BasicUser payer = basicUserLoader.getById(payerId);

		// A cashier id of 0 or less, which includes SQL NULL read as 0, leaves cashier null and
		// skips the lookup.
		final int cashierId = rs.getInt("fk_uziv");
		BasicUser cashier = null;
		if (cashierId > 0) {
			cashier = basicUserLoader.getById(cashierId);
		}

		// Items are loaded by the id read above, one loader call per mapped row.
		final List<TypedUserAmount> paymentItems = paymentItemLoader.getAllByPaymentId(id);

		// Only the creation time must be present; the cancel, pay, refund and timeout times may be
		// null, for example payDate for a payment that was never paid.
		final Instant createDate = DbUtils.instantNotNull(rs, "cas_vytvoreni");
		final Instant cancelDate = DbUtils.instantOrNull(rs, "cas_zruseni");
		final Instant payDate = DbUtils.instantOrNull(rs, "cas_zaplaceni");
		final Instant refundDate = DbUtils.instantOrNull(rs, "cas_refundace");
		final Instant timeoutDate = DbUtils.instantOrNull(rs, "cas_vyprseni");
		final String error = rs.getString("chyba");

		final BasicPayCommand request = new BasicPayCommand(
				provider,
				payer,
				cashier,
				department,
				new AmountGroup(paymentItems)
		);

		PaymentBasic payment = new PaymentBasic(request, createDate);
		payment.setId(id);
		payment.setCancelDate(cancelDate);
		payment.setPayDate(payDate);
		payment.setRefundDate(refundDate);
		payment.setTimeoutDate(timeoutDate);
		payment.setError(error);

		return payment;
	}
}
