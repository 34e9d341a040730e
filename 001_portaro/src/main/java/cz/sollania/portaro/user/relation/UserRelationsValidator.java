/*
 * Checks whether a user may be a family, a representative or a family member, each check returning
 * a result object; the member check takes representative and family as nullable.
 */
package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.user.User;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public interface UserRelationsValidator {

    UserRelationValidationResult canBeFamily(@NonNull User family);

    UserRelationValidationResult canBeRepresentative(@NonNull User representative);

    UserRelationValidationResult canBeFamilyMember(@NonNull User member, @Nullable User representative, @Nullable User family);
}
