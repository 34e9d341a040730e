/*
 * Carries a named action type and optional parameters of any type, as one kind of menu action
 * response.
 */
package cz.sollania.portaro.view.domain.menu.response;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record MappedMenuItemActionResponse<E>(@NonNull String actionType,
                                              @Nullable E params) implements MenuItemActionResponse{
}
