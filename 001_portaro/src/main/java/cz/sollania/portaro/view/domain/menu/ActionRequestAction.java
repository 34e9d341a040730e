/*
 * Immutable menu action holding a request path, method and body; Lombok's @NonNull makes the
 * constructor reject null for each of them.
 */
package cz.sollania.portaro.view.domain.menu;

import cz.sollania.portaro.commons.api.ActionRequestMethod;
import cz.sollania.portaro.intent.DefinedAction;

import lombok.NonNull;
import lombok.Value;

@Value
public class ActionRequestAction implements DefinedAction {

    @NonNull
    String path;
    @NonNull
    ActionRequestMethod requestMethod;
    @NonNull
    String requestBody;
}
