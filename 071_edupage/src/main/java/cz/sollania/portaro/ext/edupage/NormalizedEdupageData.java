/*
 * Carries one department's Edupage teachers and students as one user list, together with its class
 * rows, between loading and user mapping.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.ext.edupage.datatypes.EdupageClass;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageUser;

import java.util.List;

import lombok.NonNull;

public record NormalizedEdupageData(@NonNull List<? extends EdupageUser> users,
                                    @NonNull List<EdupageClass> classes) { }
