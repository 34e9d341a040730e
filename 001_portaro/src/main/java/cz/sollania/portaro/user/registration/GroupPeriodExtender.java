/*
 * Wraps another RegistrationPeriodExtender so that a family extends together.
 * getRegistrationPeriodExtension has the delegate compute the period and fee for the user's
 * family, or for the user himself when he has none. extendPeriodAndSaveUser then hands that same
 * extension to the delegate once for each user getExtendableUsers returns. Both methods refuse a
 * user who belongs to families but heads none of them.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.relation.UserRelationsHelper;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Extends the registration of a whole family: the period and fee of a family member are computed
 * for the family, and the extension is applied to the head of the family, the family and all its
 * members and representatives. A member who is not the head of his family can not extend.
 */
@RequiredArgsConstructor
public class GroupPeriodExtender implements RegistrationPeriodExtender {

    @NonNull private final RegistrationPeriodExtender delegate;
    @NonNull private final UserRelationsHelper userRelationsHelper;

    @Override
    public RegistrationPeriodExtension getRegistrationPeriodExtension(BasicUser extendedUser, Department department) {
        // At most one family is allowed here; with two or more the extension is refused before
        // anything is computed.
        Set<BasicUser> families = userRelationsHelper.getFamilies(extendedUser);
        if (families.size() > 1) {
            throw new UnsupportedOperationException("User cannot belong to more than one family.");
        }
        // A member who heads none of his families gets an empty set and is refused.
        if (getExtendableUsers(extendedUser, families).isEmpty()) {
            throw new UnsupportedOperationException("Extending registration period can be done only by leader of user group.");
        }
        // Example: the head of family F gets the period and fee computed for F, while a user with
        // no family gets his own.
        BasicUser computedFor = families.isEmpty() ? extendedUser : families.iterator().next();
        return delegate.getRegistrationPeriodExtension(computedFor, department);
    }

    @Override
    public void extendPeriodAndSaveUser(BasicUser extendedUser, BasicUser extenderUser, Department department, RegistrationPeriodExtension extension) {
        // The number of families is not checked here, so a user in several families who heads any
        // of them extends all of those families and their members.
        Set<BasicUser> usersToExtend = getExtendableUsers(extendedUser, userRelationsHelper.getFamilies(extendedUser));
        if (usersToExtend.isEmpty()) {
            throw new UnsupportedOperationException("Extending registration period can be done only by leader of user group.");
        }
        // Every user is saved through the delegate with the same extension, so all share the
        // period and fee computed for the family.
        usersToExtend.forEach(user -> delegate.extendPeriodAndSaveUser(user, extenderUser, department, extension));
    }

    /**
     * Returns the user alone when he has no family, an empty set when he heads none of his
     * families, and otherwise the user, each family and its members and representatives.
     */
    private Set<BasicUser> getExtendableUsers(@NonNull BasicUser user, @NonNull Set<BasicUser> families) {
        if (families.isEmpty()) {
            return Set.of(user);
        }
        if (families.stream().noneMatch(family -> userRelationsHelper.isHeadOfFamily(user, family))) {
            return Set.of();
        }
        // Duplicates are dropped by id, keeping the first: head H of family F with members H and M
        // yields H, F, H, M and then the set {H, F, M}; Set.copyOf makes the result immutable.
        return Stream.concat(Stream.of(user), families.stream().flatMap(family -> Stream.concat(Stream.of(family), userRelationsHelper.getFamilyMembersAndRepresentatives(family).stream())))
                .collect(Collectors.collectingAndThen(Collectors.toMap(BasicUser::getId, u -> u, (first, second) -> first), map -> Set.copyOf(map.values())));
    }
}
