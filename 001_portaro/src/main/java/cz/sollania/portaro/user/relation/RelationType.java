package cz.sollania.portaro.user.relation;

import cz.sollania.portaro.commons.object.Identified;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Role, jakou ma zdroj vazby s cilem (sloupec uziv_vazby.uziv_role): 0 - cil je nadrazeny zdroji
 * (zdroj je zastupovan cilem), 1 - zdroj je clenem cile.
 */
@RequiredArgsConstructor
public enum RelationType implements Identified<Integer> {

    SOURCE_IS_REPRESENTED_BY_TARGET(0),
    SOURCE_IS_MEMBER_OF_TARGET(1);

    @Getter
    @NonNull
    private final Integer id;

    public static RelationType byId(int id) {
        for (RelationType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown user relation type " + id);
    }
}
