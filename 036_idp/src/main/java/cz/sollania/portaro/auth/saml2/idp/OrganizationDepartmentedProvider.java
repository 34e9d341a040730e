/*
 * Turns a department into the institution that stands as the identity provider organization. The
 * department's institution id is loaded through the user loader, and the institution is returned
 * only if it has both a name and a homepage URL.
 */
package cz.sollania.portaro.auth.saml2.idp;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.User;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class OrganizationDepartmentedProvider implements ContextualProvider<Department, Institution> {

    private final @NonNull ByIdLoadable<User, Integer> userLoader;

    @Override
    public Institution getOn(Department currentDepartment) throws ItemNotFoundException {
        // A department without an institution id fails here with a NullPointerException naming the
        // department. The supplier builds the message only on failure, so no formatting happens on
        // success.
        Integer institutionUserId = Objects.requireNonNull(currentDepartment.getInstitutionId(),
                () -> String.format("Department %s has not connected institution. Please, correct it.", currentDepartment));
        // Institutions are loaded as users by the same id, so the user behind this id must be an
        // Institution or the cast throws ClassCastException.
        Institution institution = (Institution) userLoader.getById(institutionUserId);

        Objects.requireNonNull(institution.getName(),
                () -> String.format("Identity provider organization %s has not name", institution));

        Objects.requireNonNull(institution.getHomepageUrl(),
                () -> String.format("Identity provider organization %s has not homepage url", institution));

        return institution;
    }
}
