/*
 * Defines one node of a navigation menu tree: an enablable item with an id and label, an optional
 * action, child items, and showability and terminal checks that take the current department and
 * authentication. The icon name defaults to null, and MenuResponseGenerator then falls back to an
 * icon looked up by item id.
 */
package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Enablable;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.intent.DefinedAction;

import jakarta.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

public interface MenuItem extends Enablable, LabeledIdentified<Serializable> {

    DefinedAction getAction();

    boolean requiresLoggedUser();

    boolean isTerminal(Department currentDepartment, UserAuthentication currentAuthentication);

    @NonNull
    List<? extends MenuItem> getItems();

    boolean isShowable(Department currentDepartment, UserAuthentication currentAuthentication);

    boolean isUserActionRequired();

    @Nullable
    default String getIconName() {
        return null;
    }
}
