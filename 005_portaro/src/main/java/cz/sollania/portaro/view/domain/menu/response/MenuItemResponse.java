/*
 * Holds one menu node as serialized to JSON, with nested submenu nodes of the same type. Null
 * fields are left out of the JSON, but the two boolean fields are always written.
 */
package cz.sollania.portaro.view.domain.menu.response;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The all-argument constructor takes fields in declaration order, and MenuResponseGenerator relies
 * on that order in its positional calls.
 */
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MenuItemResponse implements Identified<Object> {

    private Object id;
    private Text text;
    private boolean requiresAuth;
    private MenuItemActionResponse action;
    /**
     * Only the user menu sets this ("user"). Items mapped from MenuItem leave it null, so it is
     * omitted from their JSON.
     */
    private String type;
    private List<MenuItemResponse> submenu;
    private String iconName;
    private boolean userActionRequired;
}
