package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Institution;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Questions about the family of a user, answered from the user's relations.
 */
@RequiredArgsConstructor
public class UserRelationsHelper {

    @NonNull private final UserRelationLoader userRelationLoader;

    public boolean isFamily(@NonNull BasicUser user) {
        return Institution.isFamily(user);
    }

    /**
     * Whether the user is a member of some family.
     */
    public boolean isMemberOfFamily(@NonNull BasicUser user) {
        return !getFamilies(user).isEmpty();
    }

    /**
     * Families the user is a member of.
     */
    public Set<BasicUser> getFamilies(@NonNull BasicUser user) {
        return userRelationLoader.getAllByUser(user).stream()
                .filter(relation -> relation.getRelationType() == RelationType.SOURCE_IS_MEMBER_OF_TARGET
                        && Objects.equals(relation.getSource().getId(), user.getId()))
                .map(UserRelation::getTarget)
                .filter(Institution::isFamily)
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Members and representatives of the family (the sources of relations pointing at it).
     */
    public Set<BasicUser> getFamilyMembersAndRepresentatives(@NonNull BasicUser family) {
        return userRelationLoader.getAllByUser(family).stream()
                .filter(relation -> Objects.equals(relation.getTarget().getId(), family.getId())
                        || relation.getRelationType() == RelationType.SOURCE_IS_REPRESENTED_BY_TARGET && Objects.equals(relation.getSource().getId(), family.getId()))
                .map(relation -> Objects.equals(relation.getTarget().getId(), family.getId()) ? relation.getSource() : relation.getTarget())
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Whether the user represents (is the head of) the given family.
     */
    public boolean isHeadOfFamily(@NonNull BasicUser user, @NonNull BasicUser family) {
        return userRelationLoader.getAllByUser(user).stream()
                .anyMatch(relation -> relation.getRelationType() == RelationType.SOURCE_IS_REPRESENTED_BY_TARGET
                        && Objects.equals(relation.getTarget().getId(), user.getId())
                        && Objects.equals(relation.getSource().getId(), family.getId()));
    }

    /**
     * Whether the user represents (is the head of) some family.
     */
    public boolean isHeadOfFamily(@NonNull BasicUser user) {
        return userRelationLoader.getAllByUser(user).stream()
                .anyMatch(relation -> relation.getRelationType() == RelationType.SOURCE_IS_REPRESENTED_BY_TARGET
                        && Objects.equals(relation.getTarget().getId(), user.getId())
                        && Institution.isFamily(relation.getSource()));
    }
}
