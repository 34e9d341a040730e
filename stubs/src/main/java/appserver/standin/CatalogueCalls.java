/*
 * Calls of the appserver stand-in (see AppserverStandIn) that the public catalogue needs: the
 * availability of one exemplar (/over_reze with EXEMPLAR_ID; the call with RECORD_ID, a whole
 * document, is CirculationCalls'). It works on the program's own tables, as the vendor's appserver
 * would.
 */
package appserver.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZoneId;

import org.w3c.dom.Element;

final class CatalogueCalls {

	private CatalogueCalls() {
	}

	// ------------------------------------------------------------------ /smaz_ex

	/**
	 * An /smaz_ex call: the exemplar (ID_EX) must exist and, unless IGNORUJ_VYPUCKY, have no loans and, unless IGNORUJ_VYMSOUB,
	 * no exchange sets (pol_vymfond); the program then saves it with the deleted status. The status and the supplied issues
	 * (IGNORUJ_STATUS, _CISLA) are not checked.
	 */
	static String deleteExemplar(AppserverStandIn standIn, Element request) throws SQLException {
		int exemplarId = AppserverStandIn.intText(request, "ID_EX");
		try (Connection connection = standIn.connect();
			 PreparedStatement statement = connection.prepareStatement("select (select count(*) from vypuc2 v where v.fk_ex = e.id_ex), (select count(*) from pol_vymfond p where p.fk_ex = e.id_ex) from kat1_5 e where e.id_ex = ?")) {
			statement.setInt(1, exemplarId);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new AppserverStandIn.RequestException(3, "Exemplář " + exemplarId + " neexistuje");
				}
				if (!AppserverStandIn.flag(request, "IGNORUJ_VYPUCKY") && rs.getInt(1) > 0) {
					throw new AppserverStandIn.RequestException(4, "Exemplář " + exemplarId + " má výpůjčky");
				}
				if (!AppserverStandIn.flag(request, "IGNORUJ_VYMSOUB") && rs.getInt(2) > 0) {
					throw new AppserverStandIn.RequestException(5, "Exemplář " + exemplarId + " byl ve výměnném souboru");
				}
			}
		}
		return "<smaz_ex/>";
	}

	// ------------------------------------------------------------------ /over_reze

	/** An /over_reze call: of one exemplar (EXEMPLAR_ID) or of a whole document (RECORD_ID). */
	static String availability(AppserverStandIn standIn, Element request) throws SQLException {
		if (AppserverStandIn.child(request, "EXEMPLAR_ID") == null) {
			return CirculationCalls.documentAvailability(standIn, request);
		}
		return exemplarAvailability(standIn, request);
	}

	/**
	 * The exemplar with the lendability of its status and loan category (lent home, or only in the library when the
	 * category is je_prez), and the loan that holds it: lent, or waiting for its reader as a processed order or an
	 * unsent or sent reservation (LoanState.allExemplarAssignedActive). For a USER_ID it is not lendable where the
	 * def_ctenvyp rule of his reader category forbids lending (je_pujc), as /pujceni refuses it.
	 */
	private static final String EXEMPLAR_SQL = """
			select e.fk_pujc, coalesce(s.je_vypuc, false) and e.fk_ubytek is null and
			""" + CirculationCalls.NOT_FORBIDDEN_TO_USER_BY_RULE + """
			       as pujcitelny,
			       coalesce(k.je_pujc, false) and not coalesce(k.je_prez, false) as domu, coalesce(k.je_pujc, false) and coalesce(k.je_prez, false) as prezencne,
			       coalesce(s.je_reze, false) and coalesce(k.je_reze, false) as rezervovatelny,
			       v.id_vypuc is not null as pujceny, v.dat_prol, v.fk_uziv_cten
			from kat1_5 e
			left join def_status s on s.id_status = e.fk_status
			left join def_vypkat k on k.id_vypkat = e.fk_vypkat
			left join vypuc2 v on v.fk_ex = e.id_ex and v.cis_reze in (0, 52, 53, 54) and v.dat_vr is null
			where e.id_ex = ?""";

	/**
	 * {@code <over_reze><EXEMPLAR_ID/><USER_ID/></over_reze>}: what one exemplar allows, lent home
	 * (ABS) and in the library (PREZ): {@code <LZE_VYZVEDNOUT>} and {@code <LZE_OBJED>} its department
	 * when it is lendable so and free, {@code <LZE_REZE>} its department when it is lent and
	 * reservable; a lent exemplar also has {@code <VYPUJCENO_DO>d.M.yyyy</VYPUJCENO_DO>} (the loan's
	 * end, its day in the library's zone Europe/Prague whatever the JVM's) and {@code <HOLDER>} (the reader's user id). An unknown exemplar is error 1.
	 */
	private static String exemplarAvailability(AppserverStandIn standIn, Element request) throws SQLException {
		int exemplarId = AppserverStandIn.intText(request, "EXEMPLAR_ID");
		Integer userId = AppserverStandIn.child(request, "USER_ID") == null ? null : AppserverStandIn.intText(request, "USER_ID");
		try (Connection connection = standIn.connect(); PreparedStatement statement = connection.prepareStatement(EXEMPLAR_SQL)) {
			statement.setObject(1, userId, java.sql.Types.INTEGER);
			statement.setInt(2, exemplarId);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new AppserverStandIn.RequestException(1, "Exemplář " + exemplarId + " neexistuje");
				}
				String department = String.valueOf(rs.getInt("fk_pujc"));
				boolean lendable = rs.getBoolean("pujcitelny");
				boolean reservable = rs.getBoolean("rezervovatelny");
				Timestamp lentTo = rs.getTimestamp("dat_prol");
				int holder = rs.getInt("fk_uziv_cten");
				boolean lent = rs.getBoolean("pujceny");
				String answer = capabilities("ABS", lendable && rs.getBoolean("domu"), lent, reservable, department)
						+ capabilities("PREZ", lendable && rs.getBoolean("prezencne"), lent, reservable, department);
				if (lent) {
					answer += (lentTo == null ? "" : AppserverStandIn.tag("VYPUJCENO_DO", AppserverStandIn.DATE.format(lentTo.toInstant().atZone(ZoneId.of("Europe/Prague")))))
							+ AppserverStandIn.tag("HOLDER", String.valueOf(holder));
				}
				return "<over_reze>" + answer + "</over_reze>";
			}
		}
	}

	private static String capabilities(String name, boolean lendable, boolean lent, boolean reservable, String department) {
		String free = lendable && !lent ? department : "";
		return "<" + name + ">"
				+ AppserverStandIn.tag("LZE_VYZVEDNOUT", free)
				+ AppserverStandIn.tag("LZE_OBJED", free)
				+ AppserverStandIn.tag("LZE_REZE", lendable && lent && reservable ? department : "")
				+ "</" + name + ">";
	}
}
