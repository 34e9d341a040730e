/*
 * Checks whether a user may take a part in a family relation and returns a result with a message
 * code instead of throwing. The family and representative checks look only at the user's type. The
 * member check also rejects a member whose id equals the representative's. It then asks the
 * relation loader whether the member already belongs to a different family. Each check returns its
 * first failing rule.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * A family is an institution of the family kind; its representative and members are persons, and
 * a person is a member of at most one family.
 */
@RequiredArgsConstructor
public class DefaultUserRelationsValidator implements UserRelationsValidator {

    @NonNull private final UserRelationLoader userRelationLoader;

    @Override
    public UserRelationValidationResult canBeFamily(@NonNull User family) {
        if (!Institution.isFamily(family)) {
            return UserRelationValidationResult.invalid(Texts.ofMessageCoded("user.relation.UzivatelNeniRodina"));
        }
        return UserRelationValidationResult.ok();
    }

    @Override
    public UserRelationValidationResult canBeRepresentative(@NonNull User representative) {
        if (!(representative instanceof Person)) {
            return UserRelationValidationResult.invalid(Texts.ofMessageCoded("user.relation.HlavouRodinyMuzeBytJenOsoba"));
        }
        return UserRelationValidationResult.ok();
    }

    @Override
    public UserRelationValidationResult canBeFamilyMember(@NonNull User member, @Nullable User representative, @Nullable User family) {
        if (!(member instanceof Person)) {
            return UserRelationValidationResult.invalid(Texts.ofMessageCoded("user.relation.ClenemRodinyMuzeBytJenOsoba"));
        }
        // Users are compared by id, so two instances of the same user match. A null representative
        // skips this rule.
        if (representative != null && Objects.equals(member.getId(), representative.getId())) {
            return UserRelationValidationResult.invalid(Texts.ofMessageCoded("user.relation.HlavaRodinyJeClenemRodinyUzJakoHlava"));
        }
        // Only member-of relations with the member as source and a family institution as target
        // count. A membership in the given family itself is allowed, so validating an existing
        // member again passes. With a null family, any family membership fails.
        boolean memberOfOtherFamily = userRelationLoader.getAllByUser(member).stream()
                .filter(relation -> relation.getRelationType() == RelationType.SOURCE_IS_MEMBER_OF_TARGET)
                .filter(relation -> Objects.equals(relation.getSource().getId(), member.getId()))
                .map(UserRelation::getTarget)
                .filter(Institution::isFamily)
                .anyMatch(otherFamily -> family == null || !Objects.equals(otherFamily.getId(), family.getId()));
        if (memberOfOtherFamily) {
            return UserRelationValidationResult.invalid(Texts.ofMessageCoded("user.relation.UzivatelJeJizClenemJineRodiny"));
        }
        return UserRelationValidationResult.ok();
    }
}
