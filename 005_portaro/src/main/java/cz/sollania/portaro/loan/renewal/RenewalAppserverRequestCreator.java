/*
 * Builds the XML body shared by the renewal and renewability calls. The renewal counts as done by
 * the lender when the active user is software, or when its id equals the id of the loan's user.
 * For such renewals, the three allow flags come from per-department providers that default to
 * false. For any other user, all three flags are sent as true.
 */
package cz.sollania.portaro.loan.renewal;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Software;

import java.util.Objects;

import lombok.NonNull;
import lombok.Setter;

/**
 * Sestavi telo volani appserveru pro prodlouzeni (a overeni prodlouzitelnosti) vypujcky. Vyjimky
 * (prodlouzeni vypujcky po vypujcni dobe, ctenarem s dluhy, ctenarem s proslou registraci) plati
 * jen pri prodluzovani samotnym ctenarem, i samoobsluhou (software, napr. SIP2 terminal, prodluzuje za
 * ctenare); knihovnik prodluzuje vzdy bez nich.
 */
@Setter
public class RenewalAppserverRequestCreator {

    /**
     * Each provider can be replaced through a Lombok setter and is evaluated on the renewing
     * department, not on ctx.
     */
    @NonNull private ContextualProvider<Department, @NonNull Boolean> renewalByReaderOfDelayedLoansAllowed = ContextIgnoringContextualProvider.of(false);
    @NonNull private ContextualProvider<Department, @NonNull Boolean> renewalByReaderWithDebtsAllowed = ContextIgnoringContextualProvider.of(false);
    @NonNull private ContextualProvider<Department, @NonNull Boolean> renewalByExpiredReaderAllowed = ContextIgnoringContextualProvider.of(false);

    public RenewalAppserverRequest create(@NonNull RenewingCommand command) {
        // The ids are compared with Objects.equals, so two null ids also count as the same user.
        boolean byLender = command.currentAuth().getActiveUser() instanceof Software
                || Objects.equals(command.currentAuth().getActiveUser().getId(), command.loan().getUser().getId());
        Department department = command.renewingDepartment();
        // For example, a reader renewing their own loan where only debtors are allowed sends
        // false, true, false; a librarian always sends true, true, true.
        return new RenewalAppserverRequest(
                command.loan().getLoanRealizationId(),
                department.getId(),
                !byLender || renewalByReaderOfDelayedLoansAllowed.getOn(department),
                !byLender || renewalByReaderWithDebtsAllowed.getOn(department),
                !byLender || renewalByExpiredReaderAllowed.getOn(department)
        );
    }

    /**
     * These element names define the wire format posted to both the renewal path and the check
     * path.
     */
    @JacksonXmlRootElement(localName = "prodlouzeni")
    public record RenewalAppserverRequest(
            @JacksonXmlProperty(localName = "ID_VYPUC") @NonNull Integer loanRealizationId,
            @JacksonXmlProperty(localName = "PUJCOVNA") @NonNull Integer departmentId,
            @JacksonXmlProperty(localName = "POVOLIT_ZPOZDENE") boolean delayedLoanAllowed,
            @JacksonXmlProperty(localName = "POVOLIT_DLUZNIKA") boolean debtorAllowed,
            @JacksonXmlProperty(localName = "POVOLIT_PROSLOU_REGISTRACI") boolean expiredReaderAllowed
    ) {}
}
