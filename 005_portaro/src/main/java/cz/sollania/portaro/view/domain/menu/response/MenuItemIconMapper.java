/*
 * Supplies a fallback icon name for selected menu item ids from a fixed map that is filled once
 * when the class loads.
 */
package cz.sollania.portaro.view.domain.menu.response;

import jakarta.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MenuItemIconMapper {

    /**
     * The keys are Integer, so an id of another type with the same number, such as Long 1 or the
     * string "1", is not equal to the key and gets null.
     */
    private static final Map<Serializable, String> menuIcons = new HashMap<>();

    static {
        menuIcons.put(1, "grid");
        menuIcons.put(3, "search");
        menuIcons.put(8, "users");
        menuIcons.put(9, "circle-user");
        menuIcons.put(19, "chart-histogram");
        menuIcons.put(15005, "table");
    }

    @Nullable
    public static String getMenuItemIcon(Serializable menuItemId) {
        return menuIcons.get(menuItemId);
    }
}
