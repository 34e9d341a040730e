/*
 * Enumerates numbered time accounts, each with a fixed integer id, a label and, only for absence
 * accounts, the AbsenceReason it maps to. The formulas in AccountValueFormulas select events by
 * these constants, and CODEBOOK is built from every constant keyed on its Identified id.
 */
package cz.sollania.portaro.ext.powerkey;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.erp.employee.workattendance.AbsenceReason;

import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Lombok generates the three-argument constructor for the final fields, with null checks on id and
 * desc; the number in each constant name equals its id, and only id gets a getter.
 */
@RequiredArgsConstructor
public enum Account implements Identified<Integer>
{
	/**
	 * Reasons repeat across accounts (A8 and A257 share VACATION, A12 and A234 COMPENSATION, A251
	 * and A254 MATERNITY), so a reason does not identify a single account.
	 */
	A7_NEPR_LEKAR(7, "neprL - Lékař", AbsenceReason.DOCTOR_VISIT),
	A8_NEPR_DOVOLENA(8, "neprD - Dovolená", AbsenceReason.VACATION),
	A9_NEPR_PARAGRAF(9, "neprP - Paragraf", AbsenceReason.PARAGRAPH),
	A10_NEPR_NEMOC(10, "neprN - Nemoc", AbsenceReason.ILLNESS),
	A11_NEPR_OCR(11, "neprOcr - Ošetřování člena rodiny", AbsenceReason.OCR),
	A12_NEPR_NAHR(12, "neprNa - Náhradní volno", AbsenceReason.COMPENSATION),
	A13_NEPR_NEPL_VOLNO(13, "neprNe - Neplacené volno", AbsenceReason.UNPAID),
	A14_SKOLENI(14, "školení"),
	A21_PRESCAS(21, "Přesčas (?? pravdepodobne pro pracovni den)"),
	A24_PRESCAS_SV(24, "Přesčas svátek"),
	A25_NEPR_NEOML_ABSENCE(25, "neprA - Neomluvená absence", AbsenceReason.UNEXCUSED),
	A26_SVATEK(26, "Svátek"),
	A62_FOND_PRAC_DOBY(62, "fond - Fond pracovní doby"),
	A63_BANK(63, "Bank"),
	A118_PRACE_SVATEK(118, "Práce svátek"),
	A154_PRESCAS_SOBOTA(154, "Přesčas - sobota"),
	A155_PRESCAS_NEDELE(155, "Přesčas - neděle"),
	A211_ODPRACOVANO_PAMICA(211, "Odpracováno Pamica"),
	A222_NEPR_PREKAZKY(222, "neprPz - Překážka zam.", AbsenceReason.EMPLOYER_OBSTACLES),
	A225_NEPR_ODT(225, "neprOdt - Otcovská dovolená", AbsenceReason.PATERNITY),
	A234_NAHR_VOLNO_ZA_SVATEK(234, "Náhradní volno za svátek", AbsenceReason.COMPENSATION),
	A251_NEPR_MATERSKA(251, "Mateřská dovolená", AbsenceReason.MATERNITY),
	A254_NEPR_RODICOVSKA_PRO_MATKU(254, "Rodičovská dovolená pro matku", AbsenceReason.MATERNITY),
	A257_NEPR_DOVOLENA_H(257, "Dovolená H", AbsenceReason.VACATION),
	A263_NEPR_ADM(263, "neprAdm - Pionýrák", AbsenceReason.EVENTS),
	;

	public static final Codebook<Account, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

	@Getter @NonNull private final Integer id;
	@NonNull private final String desc;
	private final @Nullable AbsenceReason absenceReason;

	/**
	 * Two-argument constants such as A14 or A62 pass a null reason, so absenceReason() returns an
	 * empty Optional for them.
	 */
	Account(@NonNull Integer id, @NonNull String desc) {
		this(id, desc, null);
	}

	public Optional<AbsenceReason> absenceReason() {
		return Optional.ofNullable(absenceReason);
	}
}
