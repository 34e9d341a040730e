/*
 * Computes affiliation values for the person in the given department. "member" is added when every
 * reader role there has a valid registration. "employee" is added as well when one of those roles
 * has a category from the department's employee categories. The employee check runs only for
 * members, so the result is empty, [member] or [member, employee].
 */
package cz.sollania.portaro.auth.saml2.idp.attributeprovider;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EduPersonAffiliationAttributeValueProvider implements AttributeValueProvider<String> {

    private final @NonNull ContextualProvider<Department, @NonNull List<ReaderCategory>> employeeReaderCategoriesProvider;

    @Override
    public List<String> getValue(@NonNull String requesterEntityId, @NonNull Person activeUser, @NonNull Department ctx) {
        List<String> res = new ArrayList<>();
        if (isMember(activeUser, ctx)) {
            res.add("member");
            if (isEmployee(activeUser, ctx)) {
                res.add("employee");
            }
        }
        return res;
    }

    private boolean isMember(Person activeUser, Department ctx) {
        // allMatch is true on an empty stream, so a person with no reader role in this department
        // still counts as a member. Any single role without a valid registration excludes them.
        return activeUser.roleStreamOn(ReaderRole.class, ctx).allMatch(ReaderRole::hasValidRegistration);
    }

    private boolean isEmployee(Person activeUser, Department ctx) {
        // The employee categories are fetched per department, so the same reader category can
        // count as employee in one department and not in another.
        List<ReaderCategory> employeeReaderCategories = this.employeeReaderCategoriesProvider.getOn(ctx);
        return activeUser.roleStreamOn(ReaderRole.class, ctx)
                .map(ReaderRole::getReaderCategory)
                .anyMatch(employeeReaderCategories::contains);
    }
}
