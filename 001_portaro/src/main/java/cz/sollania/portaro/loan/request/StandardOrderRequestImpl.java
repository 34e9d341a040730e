/*
 * Order that keeps one desired building in place of the inherited list of buildings.
 */
package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Objednavka (dokument je volny): vyzvednuti na jedne pobocce.
 */
@Getter
@Setter
@NoArgsConstructor
public class StandardOrderRequestImpl extends StandardLoanRequestImpl {

    @Nullable private Department desiredBuilding;

    public StandardOrderRequestImpl(@NonNull User requester, @NonNull List<LoanRequestItem> items) {
        super(requester, items);
    }

    /**
     * Replaces the inherited getter: a null building gives an empty list (any building), otherwise
     * a one-element list. Values stored through the inherited setDesiredBuildings are not read
     * here.
     */
    @Override
    public List<Department> getDesiredBuildings() {
        return desiredBuilding == null ? List.of() : List.of(desiredBuilding);
    }
}
