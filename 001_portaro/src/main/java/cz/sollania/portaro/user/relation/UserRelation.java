package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.Value;

/**
 * Vazba mezi dvema uzivateli (tabulka uziv_vazby): zdroj (napr. clen skupiny) a cil (napr.
 * skupina nebo jeji zastupce). Vazba je dana trojici zdroj, cil a typ.
 */
@Value
public class UserRelation {

    @NonNull BasicUser source;
    @NonNull BasicUser target;
    @NonNull RelationType relationType;

    /**
     * The representative is the target: the represented user (e.g. a family or a supplier) is the
     * source of a "represented by" relation.
     */
    public static UserRelation createRepresenterOf(@NonNull BasicUser representative, @NonNull BasicUser represented) {
        return new UserRelation(represented, representative, RelationType.SOURCE_IS_REPRESENTED_BY_TARGET);
    }

    public static UserRelation createMemberOf(@NonNull BasicUser member, @NonNull BasicUser group) {
        return new UserRelation(member, group, RelationType.SOURCE_IS_MEMBER_OF_TARGET);
    }
}
