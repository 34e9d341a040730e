package cz.sollania.portaro.conversation;

import cz.sollania.portaro.commons.api.ActionRequestMethod;

import lombok.NonNull;
import lombok.Value;

/**
 * Pozadavek na akci API (cesta, metoda a telo), ktery lze predat v odkazu a provest pozdeji,
 * napr. po kliknuti na odkaz v e-mailu.
 */
@Value
public class ActionRequest {

    @NonNull
    String path;
    @NonNull
    ActionRequestMethod method;
    @NonNull
    Object body;

    public static ActionRequest ofPost(@NonNull String path, @NonNull Object body) {
        return new ActionRequest(path, ActionRequestMethod.POST, body);
    }
}
