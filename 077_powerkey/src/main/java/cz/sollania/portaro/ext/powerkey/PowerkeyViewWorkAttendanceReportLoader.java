/*
 * Builds work attendance reports from per-day account minutes in an external view. For each
 * personal number it runs one query limited to that person, to every account id in
 * Account.CODEBOOK and to the requested days. The rows become PowerkeyEvent objects, from which
 * AccountValueFormulas derive the monthly summary durations and one day report per requested day.
 * Per-person reports are merged with WorkAtendanceReport.plus. The department selects the database
 * through the shared AdhocQueryer, and the day converter keeps no state between calls.
 */
package cz.sollania.portaro.ext.powerkey;

import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.employee.workattendance.EnrichedLocalDate;
import cz.sollania.portaro.erp.employee.workattendance.EnrichedLocalDates;
import cz.sollania.portaro.erp.employee.workattendance.WorkAtendanceAbsenceSummary;
import cz.sollania.portaro.erp.employee.workattendance.WorkAtendanceReport;
import cz.sollania.portaro.erp.employee.workattendance.WorkAtendanceReportDay;
import cz.sollania.portaro.erp.employee.workattendance.WorkAtendanceReportSummary;
import cz.sollania.portaro.erp.employee.workattendance.WorkAttendanceReportLoader;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.DataClassRowMapper;
import org.springframework.util.StringUtils;

@RequiredArgsConstructor
public class PowerkeyViewWorkAttendanceReportLoader implements WorkAttendanceReportLoader {

    private final @NonNull AdhocQueryer<Department> adhocQueryer;
    private final @NonNull LocalDateToPowerkeyDayNumberConverter toPowerkeyDayConverter
            = new LocalDateToPowerkeyDayNumberConverter();

    @Override
    public WorkAtendanceReport load(
            final @NonNull List<String> personalNumbers,
            final @NonNull EnrichedLocalDates days,
            final @NonNull Department ctx) {

        // An empty list returns WorkAtendanceReport.EMPTY without querying. Otherwise each
        // personal number costs one database query, and the reports are added up in list order.
        return personalNumbers.stream()
                .map(personalNumber -> load(personalNumber, days, ctx))
                .reduce(WorkAtendanceReport.EMPTY, WorkAtendanceReport::plus);
    }

    private @NonNull WorkAtendanceReport load(
            @NonNull String personalNumber,
            final @NonNull EnrichedLocalDates days,
            final @NonNull Department ctx) {

        // Strips every leading '0', so "000123" is looked up as "123"; the view's os_cislo is
        // compared with this trimmed form.
        personalNumber = normalizePersonalNumber(personalNumber);

        final List<PowerkeyEvent> pwkEvents = getPowerkeyEvents(days, ctx, personalNumber);

        // Each monthly value is computed over all of the person's events in the requested days,
        // not per day.
        final Duration mesFond = AccountValueFormulas.MES_FOND.calculate(pwkEvents);
        final Duration mesOdprCelkem = AccountValueFormulas.MES_ODPR_CELKEM.calculate(pwkEvents);
        final Duration mesPrescasPd = AccountValueFormulas.MES_PRESCAS_PD.calculate(pwkEvents);
        final Duration mesPrescasVikSv = AccountValueFormulas.MES_PRESCAS_VIK_SV.calculate(pwkEvents);
        final Duration mesPrescasBank = AccountValueFormulas.MES_PRESCAS_BANK.calculate(pwkEvents);

        final Duration mesNeprLekar = AccountValueFormulas.MES_NEPR_LEKAR.calculate(pwkEvents);
        final Duration mesNeprDovolena = AccountValueFormulas.MES_NEPR_DOVOLENA.calculate(pwkEvents);
        final Duration mesNeprNemoc = AccountValueFormulas.MES_NEPR_NEMOC.calculate(pwkEvents);
        final Duration mesNeprOcr = AccountValueFormulas.MES_NEPR_OCR.calculate(pwkEvents);
        final Duration mesNeprParagraf = AccountValueFormulas.MES_NEPR_PARAGRAF.calculate(pwkEvents);
        final Duration mesNeprNahrVolno = AccountValueFormulas.MES_NEPR_NAHR_VOLNO.calculate(pwkEvents);
        final Duration mesNeprNeplVolno = AccountValueFormulas.MES_NEPR_NEPL_VOLNO.calculate(pwkEvents);
        final Duration mesNeprNeomlAbsence = AccountValueFormulas.MES_NEPR_NEOML_ABSENCE.calculate(pwkEvents);
        final Duration mesNeprMaterska = AccountValueFormulas.MES_NEPR_MATERSKA.calculate(pwkEvents);
        final Duration mesNeprOtcovska = AccountValueFormulas.MES_NEPR_OTCOVSKA.calculate(pwkEvents);
        final Duration mesNeprPrekazky = AccountValueFormulas.MES_NEPR_PREKAZKY.calculate(pwkEvents);
        final Duration mesNeprAdm = AccountValueFormulas.MES_NEPR_ADM.calculate(pwkEvents);

        // Adds the twelve absence accounts into one total. It is reported as its own summary field
        // and also taken off the plan.
        final Duration allAbsencesSum = DateUtils.sum(mesNeprLekar, mesNeprDovolena, mesNeprNemoc, mesNeprOcr, mesNeprParagraf,
                mesNeprNahrVolno, mesNeprNeplVolno, mesNeprNeomlAbsence, mesNeprMaterska, mesNeprOtcovska,
                mesNeprPrekazky, mesNeprAdm);

        // With a non-zero fund, the plan is the fund minus its holiday part minus all absences,
        // for example 160h - 8h - 16h = 136h. With a zero fund, the plan falls back to the worked
        // total.
        final Duration planComputed
                = !mesFond.isZero()
                    ? mesFond
                        .minus(AccountValueFormulas.MES_FOND_SVATEK.calculate(pwkEvents))
                        .minus(allAbsencesSum)
                    : mesOdprCelkem;

        // Worked time minus plan minus mesNeprNahrVolno, which is also one of the absences already
        // taken off the plan. For example, worked 140h, plan 136h and mesNeprNahrVolno 0h give 4h.
        // Duration allows a negative result, and a zero fund gives minus mesNeprNahrVolno.
        final Duration totalOvertime = mesOdprCelkem
                .minus(planComputed)
                .minus(mesNeprNahrVolno);

        // The summary arguments are positional, so their order must follow
        // WorkAtendanceReportSummary's parameters; totalOvertime sits between the weekend and bank
        // overtime. The day list holds one entry per requested day, in the order of days,
        // including days with no events.
        return new WorkAtendanceReport(
                new WorkAtendanceReportSummary(
                        mesFond,
                        mesOdprCelkem,
                        mesPrescasPd,
                        mesPrescasVikSv,
                        totalOvertime,
                        mesPrescasBank,
                        mesNeprLekar,
                        mesNeprDovolena,
                        mesNeprNemoc,
                        mesNeprOcr,
                        mesNeprParagraf,
                        mesNeprNahrVolno,
                        mesNeprNeplVolno,
                        mesNeprNeomlAbsence,
                        mesNeprMaterska,
                        mesNeprOtcovska,
                        mesNeprPrekazky,
                        mesNeprAdm,
                        planComputed,
                        allAbsencesSum
                ),
                days.stream()
                        .map(day -> getDayReport(day, pwkEvents))
                        .toList()
        );

    }

    private List<PowerkeyEvent> getPowerkeyEvents(EnrichedLocalDates days, Department ctx, String personalNumber) {
        final List<PowerkeyTables.ViewKontaDen.Row> rows = fetchRows(days, ctx, personalNumber);
        // Each row's day number is turned back into a date and looked up in days. Since the query
        // only asks for the requested dates' day numbers, each row's date is among them. The
        // account id is resolved through Account.CODEBOOK, and the minutes become a Duration.
        return ListUtil.convertStrict(rows, (row) -> {
            final LocalDate localDate = toPowerkeyDayConverter.reverseApply(row.den());
            final EnrichedLocalDate day = days.get(localDate);
            return new PowerkeyEvent(
                    row.osCislo(),
                    day,
                    Account.CODEBOOK.getById(row.kontoId()),
                    Duration.ofMinutes(row.hodnotaMinuty())
            );
        });
    }

    private List<PowerkeyTables.ViewKontaDen.Row> fetchRows(
            final @NonNull EnrichedLocalDates days,
            final Department ctx,
            final String personalNumber
    ) {
        // The department chooses the database connection. The konto_id filter keeps only ids
        // listed in Account.CODEBOOK, so getById is only given known ids. The den filter sends
        // converted day numbers, matching the integer den column that reverseApply turns back into
        // dates.
        return adhocQueryer.select(ctx, (jdbc, sq) -> {
            sq.select(PowerkeyTables.ViewKontaDen.OS_CISLO, PowerkeyTables.ViewKontaDen.DEN, PowerkeyTables.ViewKontaDen.KONTO_ID, PowerkeyTables.ViewKontaDen.HODNOTA_MINUTY);
            sq.from(PowerkeyTables.ViewKontaDen.VIEW);
            sq.where()
                    .eq(PowerkeyTables.ViewKontaDen.OS_CISLO, personalNumber)
                    .and()
                    .in(PowerkeyTables.ViewKontaDen.KONTO_ID, ListUtil.getListOfIds(Account.CODEBOOK.getAll()))
                    .and()
                    .in(PowerkeyTables.ViewKontaDen.DEN, days.streamDates().map(toPowerkeyDayConverter).toList());

            return jdbc.query(
                    sq.getSql(),
                    sq.getParamMap(),
                    DataClassRowMapper.newInstance(PowerkeyTables.ViewKontaDen.Row.class)
            );
        });
    }

    /**
     * Scans the whole event list once for each day, so the cost grows with days times events.
     */
    private static WorkAtendanceReportDay getDayReport(final EnrichedLocalDate day, final List<PowerkeyEvent> pwkEvents) {
        // Events are compared by whole day value; alike events all count, as in the monthly list.
        final List<PowerkeyEvent> thisDayPwkEvents = pwkEvents.stream()
                .filter(work -> work.day().equals(day))
                .toList();

        // calculateRich also returns the accounts that gave a positive duration. Their absence
        // reasons, where present, become the day's list, with duplicates removed and first-seen
        // order kept.
        final AccountValueFormula.ComputedDuration computedAbsence = AccountValueFormulas.DEN_NEPRITOMNOST
                .calculateRich(thisDayPwkEvents);

        return new WorkAtendanceReportDay(
                day,
                AccountValueFormulas.DEN_PRAC_STD.calculate(thisDayPwkEvents),
                AccountValueFormulas.DEN_PRAC_PRESCAS.calculate(thisDayPwkEvents),
                new WorkAtendanceAbsenceSummary(
                        computedAbsence.duration(),
                        computedAbsence.positiveDurationAccounts().stream()
                                .map(Account::absenceReason)
                                .filter(Optional::isPresent)
                                .map(Optional::get)
                                .distinct()
                                .toList()
                )
        );
    }

    /**
     * Spring's StringUtils removes all leading occurrences of the character, not just the first.
     */
    private static String normalizePersonalNumber(final String personalNumber) {
        return StringUtils.trimLeadingCharacter(personalNumber, '0');
    }
}
