/*
 * Immutable pair of Edupage users, of any EdupageUser subtype, and classes; Lombok rejects a null
 * list at construction.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.ext.edupage.datatypes.EdupageClass;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageUser;

import java.util.List;

import lombok.NonNull;

public record EdupageData(
        @NonNull List<? extends EdupageUser> users,
        @NonNull List<EdupageClass> classes) {
}
