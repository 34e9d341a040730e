package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

/**
 * Menu item.
 */
public interface MenuItem extends Identified<Serializable> {

    /**
     * If this menu item is enabled.
     * @return Flag whether this menu item is enabled
     */
    boolean isEnabled();

    /**
     * Text of this menu item (visible).
     * @return Text of this menu item (visible)
     */
    Text getText();

    /**
     * The action for this menu item or null if such action does not exist.
     * @return The action for this menu item or null if such action does not exist
     */
    DefinedAction getAction();

    /**
     * If this menu item (or its submenu) can be opened only by logged users.
     * @return Flag whether this menu item (or its submenu) can be opened only by logged users
     */
    boolean requiresLoggedUser();

    /**
     * Resolves, whether this menu item has no leafs (no submenu is generated from .getItems()).
     * @param currentDepartment The department in which this menu will be resolved as leafed
     * @param currentAuth User authentication
     * @return Flag whether this menu item has no leafs
     */
    boolean isTerminal(Department currentDepartment, UserAuthentication currentAuth);

    /**
     * Items of submenu for this menu item.
     * @return Items of submenu for this menu item
     */
    @NonNull List<? extends MenuItem> getItems();

    /**
     * Resolves, whether this menu item should be shown to a user.
     * @param currentDepartment Department for which to return results
     * @param currentAuth User authentication
     * @return Flag whether this menu item should be shown to a user
     */
    boolean isShowable(Department currentDepartment, UserAuthentication currentAuth);

}
