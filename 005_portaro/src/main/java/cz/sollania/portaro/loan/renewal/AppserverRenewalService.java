/*
 * Renews loans through the appserver. A single renewal posts to the renewal path and maps the day
 * count, renewal count and return date from the reply. A batch renewal renews each lent loan one
 * at a time and skips the rest. In strict mode it first runs the renewability call for every lent
 * loan and rethrows the first failure; in lenient mode failures are collected in the result.
 */
package cz.sollania.portaro.loan.renewal;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.jdom2.Element;

/**
 * Prodlouzeni vypujcky appserverem (volani {@code /prodlouzeni}); odpoved
 * {@code <prodlouzeni><POCET_DNU>14</POCET_DNU><POCET_PRODLOUZENI>1</POCET_PRODLOUZENI><DAT_VR>31.1.2026</DAT_VR></prodlouzeni>}.
 * Neuspech hlasi appserver chybovou odpovedi.
 */
@RequiredArgsConstructor
public class AppserverRenewalService implements RenewalService {

    public static final String PATH = "/prodlouzeni";
    /**
     * Parses dotted day.month.year dates; single-digit days and months are accepted.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("d.M.yyyy");

    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final RenewalAppserverRequestCreator requestCreator;
    @Setter @NonNull private ContextualProvider<Department, @NonNull Boolean> enabledProvider = ContextIgnoringContextualProvider.of(true);

    @Override
    public @NonNull RenewalResult renew(@NonNull RenewalCommand command) {
        if (!enabledProvider.getOn(command.ctx())) {
            // Unlike the renewability check, a disabled renewal throws instead of returning a
            // result.
            throw new IllegalStateException("Renewal is not enabled");
        }
        XmlAppserverRequest request = XmlAppserverRequest.byPost(PATH, requestCreator.create(command), xmlMapper);
        // No error handler is passed here; only the success reply is mapped.
        return mappingAppserver.call(request, xml -> mapResult(command.loan(), xml.getRootElement()));
    }

    @Override
    public @NonNull MultipleRenewalResult renewAll(@NonNull RenewalAllCommand command) {
        // The result is built from mutable lists, so the add calls below can fill it.
        MultipleRenewalResult result = MultipleRenewalResult.empty();
        if (!command.ignoreSomeLoansNotRenewed()) {
            // every loan is checked (/over_prodlouzeni) before any is renewed, so a refusal leaves all of them as they were
            for (Loan loan : command.loans()) {
                if (loan.getState() == LoanState.LENT) {
                    RenewalCommand renewal = new RenewalCommand(loan, command.renewingDepartment(), command.ctx(), command.currentAuth());
                    // The reply body is not used; the pre-check affects the flow only if the call
                    // throws.
                    mappingAppserver.call(XmlAppserverRequest.byPost(AppserverRenewabilityService.PATH, requestCreator.create(renewal), xmlMapper), NoOpAppserverResponseHandler.create());
                }
            }
        }
        for (Loan loan : command.loans()) {
            if (loan.getState() != LoanState.LENT) {
                // Non-lent loans go to the skipped list in both modes, so they never count as
                // failed.
                result.addAllSkipped(java.util.List.of(new SkippedRenewal(loan)));
                continue;
            }
            try {
                // Calls renew on this object, so the enabled check runs again for each loan.
                result.addSuccess(renew(new RenewalCommand(loan, command.renewingDepartment(), command.ctx(), command.currentAuth())));
            } catch (RuntimeException e) {
                if (!command.ignoreSomeLoansNotRenewed()) {
                    // Strict mode rethrows the first failure and discards the results collected so
                    // far. Loans renewed earlier in this loop stay renewed.
                    throw e;
                }
                // Lenient mode records the loan with its exception and continues with the next
                // loan.
                result.addFailed(loan, e);
            }
        }
        return result;
    }

    /**
     * A missing or blank POCET_DNU gives 0 days. A missing POCET_PRODLOUZENI gives the loan's
     * current renewal count plus one, so 2 becomes 3. DAT_VR has no such default.
     */
    private static RenewalResult mapResult(Loan loan, Element root) {
        String days = root.getChildTextTrim("POCET_DNU");
        String count = root.getChildTextTrim("POCET_PRODLOUZENI");
        return new RenewalResult(
                loan,
                days == null || days.isEmpty() ? 0 : Integer.parseInt(days),
                count == null || count.isEmpty() ? loan.getRenewalsCount() + 1 : Integer.parseInt(count),
                parseDate(root.getChildTextTrim("DAT_VR"))
        );
    }

    /**
     * Accepts three forms: an ISO instant containing a T, a dotted day.month.year date, or an ISO
     * year-month-day date. The two plain date forms become midnight in the JVM's default time
     * zone.
     */
    static Instant parseDate(String value) {
        if (value.contains("T")) {
            return Instant.parse(value);
        }
        LocalDate date = value.contains(".") ? LocalDate.parse(value, DATE_FORMAT) : LocalDate.parse(value);
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant();
    }
}
