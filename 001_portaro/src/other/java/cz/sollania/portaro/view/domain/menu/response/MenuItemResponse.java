/*
 * Mutable view model of one menu entry. Jackson omits null properties, so action, type and submenu
 * are left out of the output when unset, while the primitive requiresAuth is always written;
 * submenu nests the same type recursively.
 */
package cz.sollania.portaro.view.domain.menu.response;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

/**
 * Menu item representation for response (view).
 */
@AllArgsConstructor
@Getter
@Setter
@JsonInclude(NON_NULL)
public class MenuItemResponse implements Identified<Object> {

    private Object id;
    private Text text;
    private boolean requiresAuth;
    private MenuItemActionResponse action;
    private String type;
    private List<MenuItemResponse> submenu;

    public MenuItemResponse() {
    }

}
