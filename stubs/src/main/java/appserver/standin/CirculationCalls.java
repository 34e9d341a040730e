/*
 * Calls of the appserver stand-in (see AppserverStandIn) that stock and circulation need: the
 * records that exemplars and loans show, exemplar deletion, lending at the desk and orders and
 * reservations. Each works on the program's own tables, as the vendor's appserver would.
 */
package appserver.standin;

import static appserver.standin.AppserverStandIn.escape;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

final class CirculationCalls {

	private CirculationCalls() {
	}

	// ------------------------------------------------------------------ /over_reze

	/** The exemplar e is not one the def_ctenvyp rule of the reader category of the user (the parameter; none for no user) forbids lending (je_pujc), as /pujceni refuses it. */
	static final String NOT_FORBIDDEN_TO_USER_BY_RULE = "not exists (select 1 from ctenari c join def_ctenvyp r on r.fk_ctenkat = c.fk_ctenkat and r.fk_vypkat = e.fk_vypkat where c.fk_uziv = ? and not coalesce(r.je_pujc, false))";

	/**
	 * Exemplars of a record that can be lent: not discarded, status and loan category lendable (home, or only in the
	 * library when the category is je_prez); taken (pujceny) when
	 * lent or waiting for a reader as a processed order or an unsent or sent reservation (LoanState.allExemplarAssignedActive).
	 */
	private static final String LENDABLE_EXEMPLARS_SQL = """
			select e.id_ex, e.fk_pujc, coalesce(k.je_pujc, false) and not coalesce(k.je_prez, false) as domu, coalesce(k.je_pujc, false) and coalesce(k.je_prez, false) as prezencne,
			       coalesce(s.je_reze, false) and coalesce(k.je_reze, false) as rezervovatelny,
			       exists (select 1 from vypuc2 v where v.fk_ex = e.id_ex and v.cis_reze in (0, 52, 53, 54) and v.dat_vr is null) as pujceny
			from kat1_5 e
			join def_status s on s.id_status = e.fk_status
			join def_vypkat k on k.id_vypkat = e.fk_vypkat
			where e.record_id = ?::uuid and e.fk_ubytek is null and coalesce(s.je_vypuc, false)""";

	/**
	 * {@code <over_reze><RECORD_ID/><USER_ID/><DEPARTMENT_ID/><DATE>d.M.yyyy</DATE></over_reze>}: what
	 * the record's exemplars allow, for lending home (ABS) and in the library (PREZ):
	 * {@code <LZE_VYZVEDNOUT>} departments with a free exemplar to pick up, {@code <LZE_OBJED>} the
	 * same departments (a free exemplar can be ordered), {@code <LZE_REZE>} departments whose reservable
	 * exemplars are all lent, department ids separated by commas; {@code <POCET_PUJCITELNYCH>} and
	 * {@code <POCET_VOLNYCH>} the counts of lendable and of free exemplars. Time slots are off. For a
	 * USER_ID, exemplars whose def_ctenvyp rule of his reader category forbids lending (je_pujc) are left out, as /pujceni refuses them;
	 * for a DEPARTMENT_ID (the program's current department), exemplars outside its family (its parents chain and its subtree, as the
	 * program scopes a department's catalogue and loans) are left out too.
	 * {@code <externi_zdroje>} lists the record's e-books of outside providers (externi_zdroje by its id_zaz), each
	 * {@code <zdroj poskytovatel="EREADING" url="...">id</zdroj>}, which the program offers to borrow (/extern_vypuc).
	 */
	static String documentAvailability(AppserverStandIn standIn, Element request) throws SQLException {
		String recordId = AppserverStandIn.text(request, "RECORD_ID");
		Integer userId = AppserverStandIn.child(request, "USER_ID") == null ? null : AppserverStandIn.intText(request, "USER_ID");
		Integer departmentId = AppserverStandIn.child(request, "DEPARTMENT_ID") == null ? null : AppserverStandIn.intText(request, "DEPARTMENT_ID");
		List<Object[]> exemplars = new ArrayList<>();
		try (Connection connection = standIn.connect(); PreparedStatement statement = connection.prepareStatement(LENDABLE_EXEMPLARS_SQL
				+ " and " + NOT_FORBIDDEN_TO_USER_BY_RULE + " and (?::integer is null or e.fk_pujc in (with recursive up(id) as (select ?::integer union select p.fk_nadr from def_pujc p join up on p.id_pujc = up.id "
				+ "where p.fk_nadr is not null), down(id) as (select ?::integer union select p.id_pujc from def_pujc p join down on p.fk_nadr = down.id) select id from up union select id from down))")) {
			statement.setString(1, recordId);
			statement.setObject(2, userId, java.sql.Types.INTEGER);
			for (int i = 3; i <= 5; i++) {
				statement.setObject(i, departmentId, java.sql.Types.INTEGER);
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					exemplars.add(new Object[] {rs.getInt("fk_pujc"), rs.getBoolean("domu"), rs.getBoolean("prezencne"), rs.getBoolean("rezervovatelny"), rs.getBoolean("pujceny")});
				}
			}
		}
		StringBuilder sources = new StringBuilder();
		try (Connection connection = standIn.connect(); PreparedStatement statement = connection.prepareStatement("select z.id_externi_zdroje, z.zdroj, z.url from externi_zdroje z "
				+ "join record r on r.id_zaz = z.fk_zaz where r.id = ?::uuid and z.zdroj is not null order by z.id_externi_zdroje")) {
			statement.setString(1, recordId);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					sources.append("<zdroj poskytovatel=\"").append(escape(rs.getString("zdroj"))).append("\" url=\"").append(escape(rs.getString("url"))).append("\">")
							.append(rs.getInt("id_externi_zdroje")).append("</zdroj>");
				}
			}
		}
		return "<over_reze>" + capabilities("ABS", exemplars, 1) + capabilities("PREZ", exemplars, 2)
				+ "<slots enabled=\"false\" min=\"0\" max=\"0\"/><externi_zdroje>" + sources + "</externi_zdroje></over_reze>";
	}

	private static String capabilities(String name, List<Object[]> exemplars, int kindColumn) {
		Set<Integer> free = new TreeSet<>();
		Set<Integer> reservable = new TreeSet<>();
		int lendable = 0;
		int freeCount = 0;
		for (Object[] exemplar : exemplars) {
			if (!(Boolean) exemplar[kindColumn]) {
				continue;
			}
			lendable++;
			if (!(Boolean) exemplar[4]) {
				freeCount++;
				free.add((Integer) exemplar[0]);
			} else if ((Boolean) exemplar[3]) {
				reservable.add((Integer) exemplar[0]);
			}
		}
		reservable.removeAll(free);
		String freeDepartments = String.join(",", free.stream().map(String::valueOf).toList());
		return "<" + name + ">"
				+ AppserverStandIn.tag("LZE_VYZVEDNOUT", freeDepartments)
				+ AppserverStandIn.tag("LZE_OBJED", freeDepartments)
				+ AppserverStandIn.tag("LZE_REZE", String.join(",", reservable.stream().map(String::valueOf).toList()))
				+ AppserverStandIn.tag("POCET_PUJCITELNYCH", String.valueOf(lendable))
				+ AppserverStandIn.tag("POCET_VOLNYCH", String.valueOf(freeCount))
				+ "</" + name + ">";
	}

	// ------------------------------------------------------------------ /rezervace

	/** cis_reze of an unprocessed order (see LoanState); 1-50 is the place on the waiting list. */
	private static final int UNPROCESSED_ORDER = 51;
	private static final int MAX_WAITING_LIST = 50;

	/**
	 * {@code <rezervace><TYP>OBJEDNAVKA|REZERVACE</TYP><ID_CTEN/><RECORD_ID/><ID_EX/><BUDOVY>1,2</BUDOVY><OBDOBI/><PREZENCNE/><SLOT/>...</rezervace>}:
	 * (no TYP: an order where the document has a free exemplar, else a reservation)
	 * an order (of a free exemplar lent home, or in the library with PREZENCNE, in a desired building) becomes an
	 * unprocessed order, a reservation the next place on the record's waiting list; a reader with
	 * a waiting request or a loan of the record is refused (error 2), an order with no free
	 * exemplar too (3), a full waiting list (4), a reservation of a document with a free exemplar (5) or without a taken one that may be reserved in a desired building (6, as /over_reze offers none there); a free exemplar his def_ctenvyp rule forbids lending him (je_pujc) is none for him. The waiting loan's dat_vyp is the day it was
	 * asked for (as the vendor's database keeps it: a place on the waiting list lasts from dat_vyp), its dat_prol the end of the OBDOBI it is to wait, if sent. Answers {@code <rezervace><ID_VYPUC/></rezervace>}.
	 */
	static String loanRequest(AppserverStandIn standIn, Element request) throws SQLException {
		Element typeElement = AppserverStandIn.child(request, "TYP");
		String type = typeElement == null ? "" : typeElement.getTextContent().strip();
		boolean order = "OBJEDNAVKA".equals(type);
		boolean forVisitation = AppserverStandIn.flag(request, "PREZENCNE");
		int readerId = AppserverStandIn.intText(request, "ID_CTEN");
		String recordId = AppserverStandIn.text(request, "RECORD_ID");
		Element exemplarElement = AppserverStandIn.child(request, "ID_EX");
		Integer exemplarId = exemplarElement == null || exemplarElement.getTextContent().isBlank() ? null : AppserverStandIn.intText(request, "ID_EX");
		List<Integer> buildings = new ArrayList<>();
		Element buildingsElement = AppserverStandIn.child(request, "BUDOVY");
		for (String building : (buildingsElement == null ? "" : buildingsElement.getTextContent()).split(",")) {
			if (!building.isBlank()) {
				buildings.add(Integer.valueOf(building.strip()));
			}
		}
		// OBDOBI (Base64 of {"from":ms,"to":ms}): the request lasts until its end, kept in dat_prol (as the program reads it)
		Element periodElement = AppserverStandIn.child(request, "OBDOBI");
		java.util.regex.Matcher periodEnd = java.util.regex.Pattern.compile("\"to\":(\\d+)").matcher(periodElement == null ? ""
				: new String(java.util.Base64.getDecoder().decode(periodElement.getTextContent().strip()), java.nio.charset.StandardCharsets.UTF_8));
		java.sql.Timestamp waitUntil = periodEnd.find() ? new java.sql.Timestamp(Long.parseLong(periodEnd.group(1))) : null;
		try (Connection connection = standIn.connect()) {
			connection.setAutoCommit(false);
			try {
				if (AppserverStandIn.firstInt(connection, "select count(*) from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid and dat_vr is null", readerId, recordId) > 0) {
					throw new AppserverStandIn.RequestException(2, "Čtenář už má dokument vypůjčený nebo požadovaný");
				}
				Integer department = null;
				boolean reservable = false; // a taken exemplar lendable as asked that may be reserved (rezervovatelny) in a desired building, as /over_reze offers LZE_REZE
				int state;
				// a free exemplar lendable as asked (not forbidden to him by his rule) in a desired building: an order takes it, a reservation is refused (as /over_reze offers none there)
				try (PreparedStatement statement = connection.prepareStatement(LENDABLE_EXEMPLARS_SQL + " and " + NOT_FORBIDDEN_TO_USER_BY_RULE + " and (?::integer is null or e.id_ex = ?::integer) order by e.id_ex")) {
					statement.setString(1, recordId);
					statement.setInt(2, readerId);
					statement.setObject(3, exemplarId, java.sql.Types.INTEGER);
					statement.setObject(4, exemplarId, java.sql.Types.INTEGER);
					try (ResultSet rs = statement.executeQuery()) {
						while (rs.next() && department == null) {
							reservable |= rs.getBoolean("pujceny") && rs.getBoolean("rezervovatelny") && rs.getBoolean(forVisitation ? "prezencne" : "domu")
									&& (buildings.isEmpty() || buildings.contains(rs.getInt("fk_pujc")));
							if (!rs.getBoolean("pujceny") && rs.getBoolean(forVisitation ? "prezencne" : "domu")
									&& (buildings.isEmpty() || buildings.contains(rs.getInt("fk_pujc")))) {
								department = rs.getInt("fk_pujc");
							}
						}
					}
				}
				order |= type.isEmpty() && department != null; // no TYP: an order of a free exemplar, else a reservation
				if (order) {
					if (department == null) {
						throw new AppserverStandIn.RequestException(3, "Dokument nemá volný exemplář k objednání");
					}
					state = UNPROCESSED_ORDER;
				} else {
					if (department != null) {
						throw new AppserverStandIn.RequestException(5, "Dokument má volný exemplář, lze ho objednat");
					}
					if (!reservable) {
						throw new AppserverStandIn.RequestException(6, "Dokument nemá exemplář, který lze rezervovat");
					}
					state = AppserverStandIn.firstInt(connection, "select coalesce(max(cis_reze), 0) from vypuc2 where record_id = ?::uuid and dat_vr is null and cis_reze between 1 and 50", recordId) + 1;
					if (state > MAX_WAITING_LIST) {
						throw new AppserverStandIn.RequestException(4, "Pořadník dokumentu je plný");
					}
					department = buildings.isEmpty() ? null : buildings.getFirst();
				}
				int loanId;
				try (PreparedStatement statement = connection.prepareStatement(
						"insert into vypuc2 (record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (?::uuid, ?, ?, ?, ?, now(), ?, 0) returning id_vypuc")) {
					statement.setString(1, recordId);
					statement.setObject(2, exemplarId, java.sql.Types.INTEGER);
					statement.setInt(3, readerId);
					statement.setObject(4, department, java.sql.Types.INTEGER);
					statement.setInt(5, state);
					statement.setTimestamp(6, waitUntil);
					try (ResultSet rs = statement.executeQuery()) {
						rs.next();
						loanId = rs.getInt(1);
					}
				}
				for (Integer building : order ? List.<Integer>of() : buildings) { // the desired buildings of a reservation, as handExemplarToFirstWaiting reads them
					AppserverStandIn.execute(connection, "insert into vypuc_reze_pujcovny (fk_vypuc, fk_pujc) values (?::integer, ?::integer)", List.of(String.valueOf(loanId), String.valueOf(building)));
				}
				connection.commit();
				return "<rezervace>" + AppserverStandIn.tag("ID_VYPUC", String.valueOf(loanId)) + "</rezervace>";
			} catch (SQLException | RuntimeException e) {
				connection.rollback();
				throw e;
			}
		}
	}

	// ------------------------------------------------------------------ /pujceni

	/**
	 * {@code <pujceni><ID_EX/><ID_CTEN/><ID_UZIV/><PUJCOVNA/><POCET/><REALIZOVAT_CEKAJICI/><VYNUTIT/><IGNORE_.../></pujceni>}:
	 * lends the exemplar to the reader for the loan period of the def_ctenvyp rule of the reader's
	 * and the exemplar's category; the reader's own waiting request of the record (order,
	 * reservation, place on the waiting list, the readers behind it moving up) becomes the loan, another exemplar it held going
	 * to the first waiting reader. Refusals as the program's handlers
	 * read them: 1 (no exemplar, reader or rule; not lendable, also by the rule's je_pujc), 2 (the reader has it already), 3 (another
	 * reader holds it, with {@code <ID_CTEN>}), 4 (blocked reader, unless IGNORE_BLOCKED_TRANSACTIONS or VYNUTIT is sent), 5 (a
	 * reminder of a loan he has, unless IGNORE_OVERDUE_NOTICES or VYNUTIT is sent), 6 (the reader has had the record lent before, with the
	 * last lending date {@code <DAT_VYP>} d.M.yyyy, unless IGNORE_DOCUMENT_WAS_LOANED_IN_PAST or VYNUTIT is sent); warnings 10 (debt: the
	 * reader's transactions in platby sum below zero), 11 (registration expired), 17 (another reader's order waits), 19 (loan count
	 * limit of the exemplar's loan category), 20 (another exemplar of the record waits for the reader), 16 (the exemplar has prilohy) unless their IGNORE_ flag or
	 * VYNUTIT is sent. Answers {@code <pujceni><ID_VYPUC/><DAT_VR/></pujceni>}.
	 */
	static String lending(AppserverStandIn standIn, Element request) throws SQLException {
		int exemplarId = AppserverStandIn.intText(request, "ID_EX");
		int readerId = AppserverStandIn.intText(request, "ID_CTEN");
		int departmentId = AppserverStandIn.intText(request, "PUJCOVNA");
		boolean forced = AppserverStandIn.flag(request, "VYNUTIT");
		String sql = """
				select e.record_id, coalesce(s.je_vypuc, false) and coalesce(k.je_pujc, false) and e.fk_ubytek is null as pujcitelny,
				       c.fk_uziv is not null as ctenar, coalesce(c.je_blokovan, false) as blokovan, c.kon_reg < current_date as prosla_registrace,
				       (select sum(p.castka) from platby p where p.fk_uziv_vlastnik = c.fk_uziv) < 0 as dluznik,
				       exists (select 1 from upominky u join vypuc2 v on v.id_vypuc = u.fk_vypuc where v.fk_uziv_cten = c.fk_uziv and v.cis_reze = 0 and v.dat_vr is null) as upominany,
				       exists (select 1 from vypuc2 v where v.fk_uziv_cten = c.fk_uziv and v.record_id = e.record_id and v.cis_reze <> 0 and v.dat_vr is null and v.fk_ex <> e.id_ex) as ceka_jiny_exemplar,
				       r.doba_vyp, r.max_vyp, coalesce(r.je_pujc, false) as pravidlo_pujc, coalesce(trim(e.prilohy), '') <> '' as prilohy,
				       (select v.fk_uziv_cten from vypuc2 v where v.fk_ex = e.id_ex and v.cis_reze = 0 and v.dat_vr is null limit 1) as drzitel,
				       (select count(*) from vypuc2 v join kat1_5 x on x.id_ex = v.fk_ex where v.fk_uziv_cten = c.fk_uziv and v.cis_reze = 0 and v.dat_vr is null and x.fk_vypkat = e.fk_vypkat) as pocet_vypujcek
				from kat1_5 e
				left join def_status s on s.id_status = e.fk_status
				left join def_vypkat k on k.id_vypkat = e.fk_vypkat
				left join ctenari c on c.fk_uziv = ?
				left join def_ctenvyp r on r.fk_ctenkat = c.fk_ctenkat and r.fk_vypkat = e.fk_vypkat
				where e.id_ex = ?""";
		try (Connection connection = standIn.connect()) {
			connection.setAutoCommit(false);
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				statement.setInt(1, readerId);
				statement.setInt(2, exemplarId);
				String recordId;
				int period;
				try (ResultSet rs = statement.executeQuery()) {
					if (!rs.next() || !rs.getBoolean("ctenar")) {
						throw new AppserverStandIn.RequestException(1, "Exemplář nebo čtenář neexistuje");
					}
					if (!rs.getBoolean("pujcitelny")) {
						throw new AppserverStandIn.RequestException(1, "Exemplář nelze půjčit");
					}
					Object holder = rs.getObject("drzitel");
					if (holder != null) {
						if (((Integer) holder) == readerId) {
							throw new AppserverStandIn.RequestException(2, "Čtenář už exemplář má vypůjčený");
						}
						return "<error number=\"3\" message=\"Exemplář drží jiný čtenář\">" + AppserverStandIn.tag("ID_CTEN", holder.toString()) + "</error>";
					}
					if (rs.getBoolean("blokovan") && !forced && !AppserverStandIn.flag(request, "IGNORE_BLOCKED_TRANSACTIONS")) {
						throw new AppserverStandIn.RequestException(4, "Čtenář má blokované transakce");
					}
					if (rs.getBoolean("upominany") && !forced && !AppserverStandIn.flag(request, "IGNORE_OVERDUE_NOTICES")) {
						throw new AppserverStandIn.RequestException(5, "Čtenář má upomínky");
					}
					if (rs.getObject("doba_vyp") == null) {
						throw new AppserverStandIn.RequestException(1, "Pro kategorii čtenáře a výpůjční kategorii exempláře není výpůjční doba");
					}
					if (!rs.getBoolean("pravidlo_pujc")) {
						throw new AppserverStandIn.RequestException(1, "Kategorie čtenáře a výpůjční kategorie exempláře půjčení nedovolují");
					}
					if (rs.getBoolean("prosla_registrace") && !forced && !AppserverStandIn.flag(request, "IGNORE_USER_HAS_NOT_VALID_REGISTRATION")) {
						throw new AppserverStandIn.RequestException(11, "Čtenáři prošla registrace");
					}
					if (rs.getBoolean("dluznik") && !forced && !AppserverStandIn.flag(request, "IGNORE_USER_HAS_DEBT")) {
						throw new AppserverStandIn.RequestException(10, "Čtenář má dluh");
					}
					if (rs.getObject("max_vyp") != null && rs.getInt("pocet_vypujcek") >= rs.getInt("max_vyp") && !forced && !AppserverStandIn.flag(request, "IGNORE_EXCEEDED_LOAN_LIMIT_IN_CATEGORY")) {
						throw new AppserverStandIn.RequestException(19, "Čtenář má už " + rs.getInt("pocet_vypujcek") + " výpůjček této výpůjční kategorie");
					}
					if (rs.getBoolean("ceka_jiny_exemplar") && !forced && !AppserverStandIn.flag(request, "IGNORE_READER_HAS_RESERVATION_ON_ANOTHER_ITEM")) {
						throw new AppserverStandIn.RequestException(20, "Na čtenáře čeká jiný exemplář dokumentu");
					}
					if (rs.getBoolean("prilohy") && !forced && !AppserverStandIn.flag(request, "IGNORE_DOCUMENT_HAS_ATTACHMENT")) {
						throw new AppserverStandIn.RequestException(16, "Exemplář má přílohy");
					}
					recordId = rs.getString("record_id");
					period = rs.getInt("doba_vyp");
				}
				if (!forced && !AppserverStandIn.flag(request, "IGNORE_DOCUMENT_WAS_LOANED_IN_PAST")) {
					try (PreparedStatement past = connection.prepareStatement("select max(dat_vyp) from vypuc2 where record_id = ?::uuid and fk_uziv_cten = ? and dat_vr is not null")) {
						past.setString(1, recordId);
						past.setInt(2, readerId);
						try (ResultSet rs = past.executeQuery()) {
							java.sql.Timestamp lastLent = rs.next() ? rs.getTimestamp(1) : null;
							if (lastLent != null) {
								return "<error number=\"6\" message=\"Čtenář měl dokument vypůjčený v minulosti\">"
										+ AppserverStandIn.tag("DAT_VYP", AppserverStandIn.DATE.format(lastLent.toInstant().atZone(java.time.ZoneId.of("Europe/Prague")))) + "</error>";
							}
						}
					}
				}
				if (!forced && !AppserverStandIn.flag(request, "IGNORE_PENDING_ORDER")
						&& AppserverStandIn.firstInt(connection, "select count(*) from vypuc2 where record_id = ?::uuid and fk_uziv_cten <> ? and cis_reze = ? and dat_vr is null", recordId, readerId, UNPROCESSED_ORDER) > 0) {
					throw new AppserverStandIn.RequestException(17, "Na dokument čeká objednávka jiného čtenáře");
				}
				java.sql.Timestamp due = java.sql.Timestamp.from(java.time.ZonedDateTime.now(java.time.ZoneId.of("Europe/Prague")).plusDays(period).toInstant());
				int waiting = AppserverStandIn.firstInt(connection, "select coalesce(min(id_vypuc), 0) from vypuc2 where record_id = ?::uuid and fk_uziv_cten = ? and cis_reze <> 0 and dat_vr is null", recordId, readerId);
				int loanId;
				if (waiting > 0) {
					// a place on the waiting list becoming the loan: the readers behind it move up one place; another exemplar
					// his request held goes to the first waiting reader
					AppserverStandIn.moveUpWaitingListBehind(connection, String.valueOf(waiting));
					if (AppserverStandIn.firstInt(connection, "select count(*) from vypuc2 where id_vypuc = ? and fk_ex <> ?", waiting, exemplarId) > 0) {
						AppserverStandIn.handExemplarToFirstWaiting(connection, waiting);
					}
					try (PreparedStatement update = connection.prepareStatement("update vypuc2 set fk_ex = ?, fk_pujc = ?, cis_reze = 0, dat_vyp = now(), dat_prol = ?, pocet_prol = 0 where id_vypuc = ?")) {
						update.setInt(1, exemplarId);
						update.setInt(2, departmentId);
						update.setTimestamp(3, due);
						update.setInt(4, waiting);
						update.executeUpdate();
					}
					loanId = waiting;
				} else {
					try (PreparedStatement insert = connection.prepareStatement(
							"insert into vypuc2 (record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (?::uuid, ?, ?, ?, 0, now(), ?, 0) returning id_vypuc")) {
						insert.setString(1, recordId);
						insert.setInt(2, exemplarId);
						insert.setInt(3, readerId);
						insert.setInt(4, departmentId);
						insert.setTimestamp(5, due);
						try (ResultSet rs = insert.executeQuery()) {
							rs.next();
							loanId = rs.getInt(1);
						}
					}
				}
				connection.commit();
				return "<pujceni>" + AppserverStandIn.tag("ID_VYPUC", String.valueOf(loanId)) + AppserverStandIn.tag("DAT_VR", due.toInstant().toString()) + "</pujceni>";
			} catch (SQLException | RuntimeException e) {
				connection.rollback();
				throw e;
			}
		}
	}

	// ------------------------------------------------------------------ /extern_vypuc

	/**
	 * {@code <extern_vypuc><ID_EXTERNI_ZDROJE/><ID_CTEN/><PUJCOVNA/></extern_vypuc>}: lending of a document of an
	 * outside provider (an e-book, externi_zdroje). The vendor's appserver lends it at the provider, which is not
	 * stood in for here: the source and an unblocked reader are checked and the answer has no TEXT, so the program
	 * links the source's url.
	 */
	static String externalLending(AppserverStandIn standIn, Element request) throws SQLException {
		try (Connection connection = standIn.connect();
			 PreparedStatement statement = connection.prepareStatement("select exists (select 1 from externi_zdroje where id_externi_zdroje = ?) "
					 + "and exists (select 1 from ctenari where fk_uziv = ? and not coalesce(je_blokovan, false))")) {
			statement.setInt(1, AppserverStandIn.intText(request, "ID_EXTERNI_ZDROJE"));
			statement.setInt(2, AppserverStandIn.intText(request, "ID_CTEN"));
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next() || !rs.getBoolean(1)) {
					throw new AppserverStandIn.RequestException(1, "Externí zdroj nebo čtenář neexistuje");
				}
			}
		}
		return "<extern_vypuc/>";
	}
}
