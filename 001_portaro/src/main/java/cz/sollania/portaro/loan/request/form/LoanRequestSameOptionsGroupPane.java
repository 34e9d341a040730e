/*
 * Holds a group of loan request items that share exactly the same capability set, so that one set
 * of options can serve all of them. The factory creates a group with its first item and adds more
 * items through include only when canInclude finds an equal set. It then calls setOptions; until
 * that call, options stays null.
 */
package cz.sollania.portaro.loan.request.form;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.loan.request.LoanRequestItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LoanRequestSameOptionsGroupPane {
    private final List<LoanRequestItem> requestItems = new ArrayList<>();
    private final Set<Capability> capabilities;

    private Set<LoanRequestOption> options;

    public LoanRequestSameOptionsGroupPane(LoanRequestItem item,
                                           Set<Capability> capabilities) {
        this.requestItems.add(item);
        this.capabilities = capabilities;
    }

    public boolean canInclude(Set<Capability> otherItemCapabilitiesList) {
        if (ListUtil.isNullOrEmpty(otherItemCapabilitiesList))
            return false;

        Set<Capability> otherItemCapabilities = new LinkedHashSet<>(otherItemCapabilitiesList);
        // Set equality ignores order, so {A, B} matches {B, A}. A set that ListUtil.isNullOrEmpty
        // flags never matches, so such an item starts its own group.
        return capabilities.equals(otherItemCapabilities);
    }

    public void include(LoanRequestItem item, Set<Capability> capabilities) {
        // The same check as the caller's, so an item with a different capability set fails with
        // IllegalStateException instead of joining the group.
        if (!canInclude(capabilities))
            throw new IllegalStateException(String.format("Item %s cannot be included", item));
        requestItems.add(item);
    }

    public void setOptions(Set<LoanRequestOption> options) {
        this.options = options;
    }

    Set<Capability> getCapabilities() {
        return capabilities;
    }

    public List<LoanRequestItem> getRequestItems() {
        // Returns the live mutable list, not a copy.
        return requestItems;
    }

    public Set<LoanRequestOption> getOptions() {
        return options;
    }
}
