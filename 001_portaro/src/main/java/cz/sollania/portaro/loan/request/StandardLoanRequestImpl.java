/*
 * Mutable base bean for standard requests, with setters for binding and constructors for code. The
 * order and reservation kinds extend it.
 */
package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

@Getter
@Setter
@NoArgsConstructor
public class StandardLoanRequestImpl implements StandardLoanRequest {

    private User requester;

    /**
     * Defaults to an empty mutable list, so a bean built with the no-arg constructor never returns
     * null here.
     */
    private List<LoanRequestItem> items = new ArrayList<>();

    private List<Department> desiredBuildings = new ArrayList<>();

    @Nullable private Date deadline;

    private boolean forVisitation = false;

    /**
     * Adresa, ze ktere pozadavek prisel (nastavuje se z http pozadavku, ne z tela).
     */
    @Nullable private IpAddress ipAddress;

    /**
     * Sent to the appserver as IGNORE_DOCUMENT_WAS_LOANED_IN_PAST. It stays false unless a caller
     * sets it.
     */
    private boolean ignoreDocumentWasLoanedInPast = false;

    public StandardLoanRequestImpl(@NonNull User requester, @NonNull List<LoanRequestItem> items) {
        this.requester = requester;
        this.items = items;
    }

    /**
     * Builds a plain request, neither order nor reservation, so it is sent without TYP. Its
     * single-item list is immutable.
     */
    public static StandardLoanRequestImpl ofSingleItemAnywhere(@NonNull LoanRequestItem item, @NonNull User requester) {
        return new StandardLoanRequestImpl(requester, List.of(item));
    }
}
