/*
 * Reader calls of the appserver stand-in (see AppserverStandIn): the registration period a reader's
 * extension would give and its fee, from the reader's ctenari row and the registration period and
 * fee of his reader category (def_ctenkat.doba_reg months, def_ctenkat.popl_reg).
 */
package appserver.standin;

import static appserver.standin.AppserverStandIn.DATE;
import static appserver.standin.AppserverStandIn.tag;
import static appserver.standin.AppserverStandIn.text;

import appserver.standin.AppserverStandIn.RequestException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;

import org.w3c.dom.Element;

final class ReaderCalls {

	private ReaderCalls() {
	}

	/**
	 * {@code <registration_extension><user_id/></registration_extension>}: a running registration
	 * (ending today or later; today in the library's zone Europe/Prague whatever the JVM's) is extended from the day after its end, another one from today, by the
	 * registration period of the reader's category; answers
	 * {@code <registrace><DAT_REG/><KON_REG/><CASTKA/></registrace>} (dates d.M.yyyy, the category's fee).
	 */
	static String registrationExtension(AppserverStandIn standIn, Element request) throws SQLException {
		String userId = text(request, "user_id");
		String sql = """
				select c.kon_reg, k.doba_reg, k.popl_reg
				from ctenari c join def_ctenkat k on k.id_ctenkat = c.fk_ctenkat
				where c.fk_uziv = ?""";
		try (Connection connection = standIn.connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
			AppserverStandIn.bind(statement, java.util.List.of(userId));
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new RequestException(1, "Uživatel " + userId + " není čtenář");
				}
				java.sql.Date end = rs.getDate("kon_reg");
				Integer months = (Integer) rs.getObject("doba_reg");
				if (months == null) {
					throw new RequestException(2, "Čtenářská kategorie čtenáře " + userId + " nemá dobu registrace");
				}
				LocalDate today = LocalDate.now(java.time.ZoneId.of("Europe/Prague"));
				LocalDate from = end != null && !end.toLocalDate().isBefore(today) ? end.toLocalDate().plusDays(1) : today;
				java.math.BigDecimal fee = rs.getBigDecimal("popl_reg");
				// the day before the same day that many months on; a month short of that day (from 29.2 or 31.1) ends on its last day
				LocalDate to = from.plusMonths(months);
				return "<registrace>"
						+ tag("DAT_REG", from.format(DATE))
						+ tag("KON_REG", (to.getDayOfMonth() < from.getDayOfMonth() ? to : to.minusDays(1)).format(DATE))
						+ tag("CASTKA", fee == null ? "0" : fee.toPlainString())
						+ "</registrace>";
			}
		}
	}
}
