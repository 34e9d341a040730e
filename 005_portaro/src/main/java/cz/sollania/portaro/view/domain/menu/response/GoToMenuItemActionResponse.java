package cz.sollania.portaro.view.domain.menu.response;

import lombok.NonNull;

/**
 * Action that navigates to the given path.
 */
public record GoToMenuItemActionResponse(@NonNull String path) implements MenuItemActionResponse {
}
