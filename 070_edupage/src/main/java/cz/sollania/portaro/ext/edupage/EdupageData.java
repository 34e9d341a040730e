package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.ext.edupage.json.EdupageClass;
import cz.sollania.portaro.ext.edupage.json.EdupageUser;

import java.util.List;

import lombok.NonNull;

/**
 * Users and classes loaded from Edupage for one department; both lists are required to be
 * non-null.
 */
public record EdupageData(
        @NonNull List<? extends EdupageUser> users,
        @NonNull List<EdupageClass> classes) {
}
