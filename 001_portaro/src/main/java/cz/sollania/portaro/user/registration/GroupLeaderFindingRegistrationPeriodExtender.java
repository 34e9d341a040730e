/*
 * Limits registration extension to group leaders and sends family members' quotes to their family.
 * Quoting first requires the checker to report extendable users. The extension is then priced for
 * the user's single family institution, or for the user when there is no family. Applying hands
 * the same extension and extender to the wrapped extender once for every user the checker returns.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.relation.RelationType;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationLoader;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class GroupLeaderFindingRegistrationPeriodExtender implements RegistrationPeriodExtender {

    @NonNull
    private final RegistrationPeriodExtender delegate;

    @NonNull
    private final UserRelationLoader userRelationLoader;

    @NonNull
    private final UserRegistrationPeriodChecker userRegistrationPeriodChecker;

    @Override
    public RegistrationPeriodExtension getRegistrationPeriodExtension(BasicUser extendedUser, Department department) {
        if (!userRegistrationPeriodChecker.hasAnyRegistrationExtendableUsers(extendedUser, department)) {
            throw new UnsupportedOperationException("Extending registration period can be done only by leader of " +
                    "user group.");
        }
        Set<Institution> families = this.getFamilies(extendedUser);
        // Belonging to two or more families is rejected. With exactly one family, the quote is
        // requested for that family institution instead of the user.
        if (families.size() > 1) {
            throw new UnsupportedOperationException("User cannot belong to more than one family.");
        }
        if (!families.isEmpty()) {
            extendedUser = families.stream().findFirst().orElseThrow();
        }
        return delegate.getRegistrationPeriodExtension(extendedUser, department);
    }

    @Override
    public void extendPeriodAndSaveUser(BasicUser extendedUser, BasicUser extenderUser, Department department, RegistrationPeriodExtension extension) {
        Set<BasicUser> usersToExtendRegistration = userRegistrationPeriodChecker.getAllRegistrationPeriodExtendableUsers(extendedUser);
        if (usersToExtendRegistration.isEmpty()) {
            throw new UnsupportedOperationException("Extending registration period can be done only by leader of user group.");
        }
        // Every returned user is extended through the delegate with the same extension and
        // extender, in the set's iteration order.
        usersToExtendRegistration.forEach(user -> delegate.extendPeriodAndSaveUser(user, extenderUser, department, extension));
    }

    private Set<Institution> getFamilies(@NonNull BasicUser basicUser) {
        Objects.requireNonNull(basicUser, "basicUser is marked non-null but is null");
        // Keeps only relations in which the user is the member and the target is a family
        // institution. A family reached through several relations appears once in the set.
        return userRelationLoader.getAllByUser(basicUser).stream()
                .filter(userRelation -> RelationType.SOURCE_IS_MEMBER_OF_TARGET.equals(userRelation.getRelationType()))
                .map(UserRelation::getTarget)
                .filter(Institution::isFamily)
                .map(Institution.class::cast)
                .collect(Collectors.toSet());
    }

}
