/*
 * Immutable menu-item action response carrying a non-null path, request method and request body,
 * each checked by Lombok at construction.
 */
package cz.sollania.portaro.view.domain.menu.response;

import cz.sollania.portaro.commons.api.ActionRequestMethod;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor
public class ActionRequestMenuItemActionResponse implements MenuItemActionResponse {

    @NonNull String path;

    @NonNull ActionRequestMethod requestMethod;

    @NonNull String requestBody;

}
