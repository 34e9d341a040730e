/*
 * Decides whose registration period a given user may extend and whether any of them qualifies
 * right now. getAllRegistrationPeriodExtendableUsers loads the user's relations and finds the
 * family institutions the user belongs to. It then returns just the user, the user plus the
 * members of all their families, or an empty set. The public checks build on that set: an empty
 * set means no editing, and hasAnyRegistrationExtendableUsers also tests each candidate's reader
 * roles on the department against the new period end and a per-department day threshold.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.relation.RelationType;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Utility class for determining if a user can have their registration period
 * (období) extended. Takes into account if the managed user is an ungrouped
 * reader, or a member of a group, or the leader of a group.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"userRelationLoader", "userByBasicUserLoader", "registrationPeriodExtender", "zoneIdProvider", "registrationPeriodExtensionThresholdDaysProvider"}))
@Slf4j
public class UserRegistrationPeriodChecker {

    @NonNull
    private final UserRelationLoader userRelationLoader;
    @NonNull
    private final UserByBasicUserLoader userByBasicUserLoader;
    @NonNull
    private final RegistrationPeriodExtender registrationPeriodExtender;
    @NonNull
    private final Provider<ZoneId> zoneIdProvider;
    // Number of days before a reader's current expiry date from which an extension is allowed;
    // resolved per department on each call.
    @NonNull
    private final ContextualProvider<Department,@NonNull Integer> registrationPeriodExtensionThresholdDaysProvider;


    // Returns false at once for an empty candidate set. Otherwise it loads each candidate as a
    // User and pairs it with the upper bound of the period extension computed for the given user
    // and department, taken as start of day in the configured zone. It returns true as soon as any
    // reader role of any candidate on the department passes the extension test.
    public boolean hasAnyRegistrationExtendableUsers(BasicUser user, Department department) {
        Set<BasicUser> allRegistrationPeriodExtendableUsers = getAllRegistrationPeriodExtendableUsers(user);
        if (!canEditRegistrationExpirationDate(allRegistrationPeriodExtendableUsers)) {
            return false;
        }
        return allRegistrationPeriodExtendableUsers.stream()
                .map(userByBasicUserLoader::getUser)
                .map(u -> new UserWithNewRegistrationExpirationDate(u, registrationPeriodExtender.getRegistrationPeriodExtension(user, department).getNewPeriod().upper().atStartOfDay(zoneIdProvider.get()).toInstant()))
                .anyMatch(dto -> dto.user()
                        .roleStreamOn(ReaderRole.class, department)
                        .anyMatch(readerRole -> resolveIfReaderCanExtendExpiredRegistration(readerRole, dto.newRegistrationExpirationDate(), registrationPeriodExtensionThresholdDaysProvider.getOn(department))));
    }

    // Loads the candidate set only to test whether it is non-empty.
    public boolean canEditRegistrationExpirationDate(BasicUser user) {
        Set<BasicUser> allRegistrationPeriodExtendableUsers = getAllRegistrationPeriodExtendableUsers(user);
        return canEditRegistrationExpirationDate(allRegistrationPeriodExtendableUsers);
    }


    // Three outcomes: no family membership gives only the user, leading at least one family gives
    // the user plus members of every family they belong to, and belonging without leading gives an
    // empty set.
    public Set<BasicUser> getAllRegistrationPeriodExtendableUsers(BasicUser user) {
        List<UserRelation> userRelations = userRelationLoader.getAllByUser(user);
        Set<BasicUser> families = getFamilies(userRelations);
        if (families.isEmpty()) {
            // member is not in any family
            return Set.of(user);
        }

        // member is in family and is a leader of family
        if (families.stream().anyMatch(group -> isLeader(userRelations, user, group))) {
            // A leader of one family gets members of all their families, not only the families
            // they lead.
            Stream<BasicUser> groupMembersStream = families.stream()
                    .flatMap(this::getFamilyMembersWithFamilySelf);
            // The set removes duplicates, such as the user also appearing as a family member.
            return Stream.concat(Stream.of(user), groupMembersStream).collect(Collectors.toUnmodifiableSet());
        }

        // member is in family and is NOT a leader of family
        if (families.stream().noneMatch(group -> isLeader(userRelations, user, group))) {
            // An empty set makes both public checks return false for ordinary family members.
            return Set.of();
        }

        throw new IllegalStateException("Should not happen");
    }

    // Takes the sources of the family's member-of and represented-by relations, so both plain
    // members and the represented leader count; distinct drops repeats.
    private Stream<BasicUser> getFamilyMembersWithFamilySelf(BasicUser group) {
        return userRelationLoader.getAllByUser(group).stream()
                .filter(userRelation -> RelationType.SOURCE_IS_MEMBER_OF_TARGET.equals(userRelation.getRelationType()) ||
                        RelationType.SOURCE_IS_REPRESENTED_BY_TARGET.equals(userRelation.getRelationType()))
                .map(UserRelation::getSource)
                .distinct();
    }

    // The user leads a family when a represented-by relation runs from that family as source to
    // the user as target.
    private boolean isLeader(@NonNull List<UserRelation> userRelations, BasicUser user, BasicUser group) {
        return userRelations.stream()
                .filter(userRelation -> RelationType.SOURCE_IS_REPRESENTED_BY_TARGET.equals(userRelation.getRelationType()))
                .anyMatch(userRelation -> userRelation.getSource().equals(group) && userRelation.getTarget().equals(user));
    }

    // Member-of targets are loaded as full users and kept only when they are families, so
    // membership in other institutions is ignored.
    private Set<BasicUser> getFamilies(@NonNull List<UserRelation> userRelations) {
        return userRelations.stream()
                .filter(userRelation -> RelationType.SOURCE_IS_MEMBER_OF_TARGET.equals(userRelation.getRelationType()))
                .map(UserRelation::getTarget)
                .map(userByBasicUserLoader::getUser)
                .filter(Institution::isFamily)
                .collect(Collectors.toUnmodifiableSet());
    }

    // With an expiry date, the new date must be later and today must be past expiry minus the
    // threshold: with a 30-day threshold, expiry 10 days away allows extension, 40 days away does
    // not. Without an expiry date, the result is simply whether the registration is not expired.
    private boolean resolveIfReaderCanExtendExpiredRegistration(ReaderRole readerRole, Instant newRegistrationExpirationDate, Integer registrationPeriodExtensionThresholdDays) {
        return readerRole.getRegistrationExpirationDate().map(localDate -> localDate.atStartOfDay(zoneIdProvider.get()).toInstant())
                .map(otherInstant -> newRegistrationExpirationDate.isAfter(otherInstant) && LocalDate.now().atStartOfDay(zoneIdProvider.get()).toInstant().isAfter(otherInstant.minus(registrationPeriodExtensionThresholdDays, ChronoUnit.DAYS)))
                .orElseGet(() -> !readerRole.isRegistrationExpired());
    }

    // The only rule for editing is that at least one extendable user exists.
    private boolean canEditRegistrationExpirationDate(Set<BasicUser> allRegistrationPeriodExtendableUsers) {
        return !allRegistrationPeriodExtendableUsers.isEmpty();
    }

    // Pairs a loaded user with the computed new expiry instant for the role check.
    public record UserWithNewRegistrationExpirationDate(User user, Instant newRegistrationExpirationDate) {
    }

}
