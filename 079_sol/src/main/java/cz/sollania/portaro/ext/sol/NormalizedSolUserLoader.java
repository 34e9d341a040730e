/*
 * Loads the SOL persons of a department and collapses rows that share an id into one
 * NormalizedSolUser each, keeping first-seen order.
 */
package cz.sollania.portaro.ext.sol;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sol.datatypes.NormalizedSolUser;
import cz.sollania.portaro.ext.sol.datatypes.SolUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NormalizedSolUserLoader implements ContextualProvider<Department, List<NormalizedSolUser>> {

    @NonNull
    private final DynamicDepartmentedSolClient dynamicDepartmentedSolClient;

    @Override
    public List<NormalizedSolUser> getOn(Department ctx) throws ItemNotFoundException {
        List<SolUser> usersFromSolSystem = dynamicDepartmentedSolClient.getSolPersons(ctx);
        return getNormalizedSolUsers(usersFromSolSystem);
    }

    @NonNull
    private List<NormalizedSolUser> getNormalizedSolUsers(List<SolUser> usersFromSolSystem) {
        List<NormalizedSolUser> normalizedUsersFromSolSystem = new ArrayList<>();
        // Example: rows (id 7, student, with names) then (id 7, teacher) give one user whose
        // person types gain teacher; a row whose id is already present merges even with blank
        // names.
        usersFromSolSystem.forEach(solUser -> {
            Optional<NormalizedSolUser> normalizedUser = ListUtil.findById(normalizedUsersFromSolSystem, solUser.getId());
            if (normalizedUser.isPresent()) {
                normalizedUser.get().getPersonType().add(solUser.getPersonType());
            } else {
                // A row with a new id is kept only if both names pass StringUtil.hasTrimmedLength;
                // otherwise it is dropped, and a later row with the same id and names can still
                // create the user.
                if (StringUtil.hasTrimmedLength(solUser.getFirstName()) && StringUtil.hasTrimmedLength(solUser.getLastName())) {
                    normalizedUsersFromSolSystem.add(NormalizedSolUser.mapNewUser(solUser));
                }
            }
        });
        return normalizedUsersFromSolSystem;
    }
}
