/*
 * Defines the named formulas that turn a set of PowerkeyEvents into durations, with DEN_ names
 * under the day headings and MES_ names under the month headings, grouped into absences, work,
 * fund and overtime. Each is one shared static instance evaluated with calculate or calculateRich.
 * Because plus and minus change a formula in place, calling them on these constants would alter
 * the result for every caller. Formulas built from bare DayRestrictedAccounts only add, while
 * those built from Additions mix signs.
 */
package cz.sollania.portaro.ext.powerkey;

public class AccountValueFormulas
{
	/**
	 * Sums all fifteen accounts whose Account constant carries an AbsenceReason, each with the
	 * WHENEVER day type. For example, if an 8h A8 event and a 4h A7 event both match, the result
	 * is 12h with accounts {A8, A7}.
	 */
	public static final AccountValueFormula
			DEN_NEPRITOMNOST = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A7_NEPR_LEKAR),
			DayRestrictedAccount.whenever(Account.A8_NEPR_DOVOLENA),
			DayRestrictedAccount.whenever(Account.A9_NEPR_PARAGRAF),
			DayRestrictedAccount.whenever(Account.A10_NEPR_NEMOC),
			DayRestrictedAccount.whenever(Account.A11_NEPR_OCR),
			DayRestrictedAccount.whenever(Account.A13_NEPR_NEPL_VOLNO),
			DayRestrictedAccount.whenever(Account.A225_NEPR_ODT),
			DayRestrictedAccount.whenever(Account.A251_NEPR_MATERSKA),
			DayRestrictedAccount.whenever(Account.A254_NEPR_RODICOVSKA_PRO_MATKU),
			DayRestrictedAccount.whenever(Account.A257_NEPR_DOVOLENA_H),
			DayRestrictedAccount.whenever(Account.A25_NEPR_NEOML_ABSENCE),
			DayRestrictedAccount.whenever(Account.A12_NEPR_NAHR),
			DayRestrictedAccount.whenever(Account.A234_NAHR_VOLNO_ZA_SVATEK),
			DayRestrictedAccount.whenever(Account.A222_NEPR_PREKAZKY),
			DayRestrictedAccount.whenever(Account.A263_NEPR_ADM));

	// Den - Neprítomnosti

	public static final AccountValueFormula DEN_NEPR_LEKAR = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A7_NEPR_LEKAR));
	/**
	 * The single-account DEN_NEPR formulas split DEN_NEPRITOMNOST one account each, and since
	 * additions are summed independently, their results on the same events add up to its total.
	 */
	public static final AccountValueFormula DEN_NEPR_DOVOLENA = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A8_NEPR_DOVOLENA));
	public static final AccountValueFormula DEN_NEPR_PARAGRAF = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A9_NEPR_PARAGRAF));
	public static final AccountValueFormula DEN_NEPR_NEMOC = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A10_NEPR_NEMOC));
	public static final AccountValueFormula DEN_NEPR_OCR = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A11_NEPR_OCR));
	public static final AccountValueFormula DEN_NEPR_NEPL_VOLNO = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A13_NEPR_NEPL_VOLNO));
	public static final AccountValueFormula DEN_NEPR_ODT = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A225_NEPR_ODT));
	public static final AccountValueFormula DEN_NEPR_MATERSKA = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A251_NEPR_MATERSKA));
	public static final AccountValueFormula DEN_NEPR_RODICOVSKA_PRO_MATKU = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A254_NEPR_RODICOVSKA_PRO_MATKU));
	public static final AccountValueFormula DEN_NEPR_DOVOLENA_H = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A257_NEPR_DOVOLENA_H));
	public static final AccountValueFormula DEN_NEPR_NEOML_ABSENCE = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A25_NEPR_NEOML_ABSENCE));
	public static final AccountValueFormula DEN_NEPR_NAHR = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A12_NEPR_NAHR));
	public static final AccountValueFormula DEN_NAHR_VOLNO_ZA_SVATEK = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A234_NAHR_VOLNO_ZA_SVATEK));
	public static final AccountValueFormula DEN_NEPR_PREKAZKY = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A222_NEPR_PREKAZKY));
	public static final AccountValueFormula DEN_NEPR_ADM = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A263_NEPR_ADM));

	// Den - Práce

	public static final AccountValueFormula DEN_PRAC_STD = AccountValueFormula.sumOf(
			AccountValueFormula.Addition.plus(DayRestrictedAccount.workday(Account.A211_ODPRACOVANO_PAMICA)),
			AccountValueFormula.Addition.plus(DayRestrictedAccount.workday(Account.A14_SKOLENI)),
			AccountValueFormula.Addition.minus(DayRestrictedAccount.whenever(Account.A12_NEPR_NAHR))
	);
	/**
	 * DEN_PRAC_STD just above counts A211 and A14 only on workdays and subtracts any A12 time. For
	 * example, if a 2h workday A211 event and a 1h A12 event match, it gives 1h with accounts
	 * {A211}, because the negative part adds no account. This formula instead takes A211 on
	 * Saturday, Sunday and holiday, plus the four overtime accounts under WHENEVER.
	 */
	public static final AccountValueFormula DEN_PRAC_PRESCAS = AccountValueFormula.sumOf(
			DayRestrictedAccount.saturday(Account.A211_ODPRACOVANO_PAMICA),
			DayRestrictedAccount.sunday(Account.A211_ODPRACOVANO_PAMICA),
			DayRestrictedAccount.holiday(Account.A211_ODPRACOVANO_PAMICA),
			DayRestrictedAccount.whenever(Account.A24_PRESCAS_SV),
			DayRestrictedAccount.whenever(Account.A21_PRESCAS),
			DayRestrictedAccount.whenever(Account.A154_PRESCAS_SOBOTA),
			DayRestrictedAccount.whenever(Account.A155_PRESCAS_NEDELE)
	);

	// Mesíc - Fond a Odpracováno

	public static final AccountValueFormula MES_FOND = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A62_FOND_PRAC_DOBY));
	/**
	 * Repeats DEN_PRAC_STD's three additions under WHENEVER and adds the four overtime accounts.
	 * For example, if A211 8h, A12 1h and A21 2h events match, it gives 9h with accounts {A211,
	 * A21}.
	 */
	public static final AccountValueFormula MES_ODPR_CELKEM = AccountValueFormula.sumOf(
			AccountValueFormula.Addition.plus(DayRestrictedAccount.whenever(Account.A211_ODPRACOVANO_PAMICA)),
			AccountValueFormula.Addition.plus(DayRestrictedAccount.whenever(Account.A14_SKOLENI)),
			AccountValueFormula.Addition.minus(DayRestrictedAccount.whenever(Account.A12_NEPR_NAHR)),
			AccountValueFormula.Addition.plus(DayRestrictedAccount.whenever(Account.A24_PRESCAS_SV)),
			AccountValueFormula.Addition.plus(DayRestrictedAccount.whenever(Account.A21_PRESCAS)),
			AccountValueFormula.Addition.plus(DayRestrictedAccount.whenever(Account.A154_PRESCAS_SOBOTA)),
			AccountValueFormula.Addition.plus(DayRestrictedAccount.whenever(Account.A155_PRESCAS_NEDELE))
	);
	/**
	 * Adds A26 and A118 and subtracts the four overtime accounts restricted to holiday, so the
	 * total can drop below zero. For example, if A26 8h and a holiday A24 10h match, it gives -2h,
	 * still with accounts {A26}.
	 */
	public static final AccountValueFormula MES_FOND_SVATEK = AccountValueFormula.sumOf(
			AccountValueFormula.Addition.plus(DayRestrictedAccount.whenever(Account.A26_SVATEK)),
			AccountValueFormula.Addition.plus(DayRestrictedAccount.whenever(Account.A118_PRACE_SVATEK)),
			AccountValueFormula.Addition.minus(DayRestrictedAccount.holiday(Account.A24_PRESCAS_SV)),
			AccountValueFormula.Addition.minus(DayRestrictedAccount.holiday(Account.A21_PRESCAS)),
			AccountValueFormula.Addition.minus(DayRestrictedAccount.holiday(Account.A154_PRESCAS_SOBOTA)),
			AccountValueFormula.Addition.minus(DayRestrictedAccount.holiday(Account.A155_PRESCAS_NEDELE))
	);
	/**
	 * unknown() makes this always compute zero with an empty account set, and it is a separate
	 * instance from MES_PRESCAS_BANK.
	 */
	public static final AccountValueFormula MES_BANK = AccountValueFormula.unknown();

	// Mesíc - Přesčas

	public static final AccountValueFormula MES_PRESCAS_PD = AccountValueFormula.sumOf(
			DayRestrictedAccount.workday(Account.A21_PRESCAS),
			DayRestrictedAccount.workday(Account.A24_PRESCAS_SV),
			DayRestrictedAccount.workday(Account.A154_PRESCAS_SOBOTA),
			DayRestrictedAccount.workday(Account.A155_PRESCAS_NEDELE)
	);
	/**
	 * Holds A211 and the four overtime accounts, each restricted to Saturday, Sunday and holiday.
	 * MES_PRESCAS_PD holds the same four overtime accounts restricted to workday, so together the
	 * two cover these accounts on four of the five day types.
	 */
	public static final AccountValueFormula MES_PRESCAS_VIK_SV = AccountValueFormula.sumOf(
			DayRestrictedAccount.saturday(Account.A211_ODPRACOVANO_PAMICA),
			DayRestrictedAccount.holiday(Account.A211_ODPRACOVANO_PAMICA),
			DayRestrictedAccount.sunday(Account.A211_ODPRACOVANO_PAMICA),
			DayRestrictedAccount.saturday(Account.A24_PRESCAS_SV),
			DayRestrictedAccount.saturday(Account.A21_PRESCAS),
			DayRestrictedAccount.saturday(Account.A154_PRESCAS_SOBOTA),
			DayRestrictedAccount.saturday(Account.A155_PRESCAS_NEDELE),
			DayRestrictedAccount.sunday(Account.A24_PRESCAS_SV),
			DayRestrictedAccount.sunday(Account.A21_PRESCAS),
			DayRestrictedAccount.sunday(Account.A154_PRESCAS_SOBOTA),
			DayRestrictedAccount.sunday(Account.A155_PRESCAS_NEDELE),
			DayRestrictedAccount.holiday(Account.A24_PRESCAS_SV),
			DayRestrictedAccount.holiday(Account.A21_PRESCAS),
			DayRestrictedAccount.holiday(Account.A154_PRESCAS_SOBOTA),
			DayRestrictedAccount.holiday(Account.A155_PRESCAS_NEDELE)
	);
	/**
	 * Like MES_BANK, always zero, because unknown() has no additions.
	 */
	public static final AccountValueFormula MES_PRESCAS_BANK = AccountValueFormula.unknown();

	// Mesíc - Neprítomnosti

	public static final AccountValueFormula MES_NEPR_LEKAR = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A7_NEPR_LEKAR)
	);
	/**
	 * Merges A8 and A257 into one monthly figure that the day formulas keep apart.
	 * MES_NEPR_NAHR_VOLNO does the same with A12 and A234, and MES_NEPR_MATERSKA with A251 and
	 * A254.
	 */
	public static final AccountValueFormula MES_NEPR_DOVOLENA = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A8_NEPR_DOVOLENA),
			DayRestrictedAccount.whenever(Account.A257_NEPR_DOVOLENA_H)
	);
	public static final AccountValueFormula MES_NEPR_NEMOC = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A10_NEPR_NEMOC)
	);
	public static final AccountValueFormula MES_NEPR_OCR = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A11_NEPR_OCR)
	);
	public static final AccountValueFormula MES_NEPR_PARAGRAF = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A9_NEPR_PARAGRAF)
	);
	public static final AccountValueFormula MES_NEPR_NAHR_VOLNO = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A12_NEPR_NAHR),
			DayRestrictedAccount.whenever(Account.A234_NAHR_VOLNO_ZA_SVATEK)
	);
	public static final AccountValueFormula MES_NEPR_NEPL_VOLNO = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A13_NEPR_NEPL_VOLNO)
	);
	public static final AccountValueFormula MES_NEPR_NEOML_ABSENCE = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A25_NEPR_NEOML_ABSENCE)
	);
	public static final AccountValueFormula MES_NEPR_MATERSKA = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A251_NEPR_MATERSKA),
			DayRestrictedAccount.whenever(Account.A254_NEPR_RODICOVSKA_PRO_MATKU)
	);
	public static final AccountValueFormula MES_NEPR_OTCOVSKA = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A225_NEPR_ODT)
	);
	public static final AccountValueFormula MES_NEPR_PREKAZKY = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A222_NEPR_PREKAZKY)
	);
	/**
	 * Holds the same single addition as DEN_NEPR_ADM, so the two give equal results for the same
	 * events and differ only in which events a caller passes.
	 */
	public static final AccountValueFormula MES_NEPR_ADM = AccountValueFormula.sumOf(
			DayRestrictedAccount.whenever(Account.A263_NEPR_ADM)
	);

}
