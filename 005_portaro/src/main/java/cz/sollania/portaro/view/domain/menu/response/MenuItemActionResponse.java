/*
 * Marks the types that can appear as a menu item's action.
 */
package cz.sollania.portaro.view.domain.menu.response;

public interface MenuItemActionResponse {
}
