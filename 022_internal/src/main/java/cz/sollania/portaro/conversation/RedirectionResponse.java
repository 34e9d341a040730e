package cz.sollania.portaro.conversation;

import lombok.Getter;
import lombok.NonNull;

/**
 * Odpoved na dokoncenou akci, po ktere ma klient prejit na danou adresu.
 */
@Getter
public class RedirectionResponse implements ActionResponse {

    @NonNull
    private final String responseType = "RedirectionResponse";

    @NonNull
    private final String url;

    private final boolean finished = true;

    /**
     * Prejit v aktualnim okne misto otevreni noveho.
     */
    private boolean forceCurrentWindow = false;

    public RedirectionResponse(@NonNull String url) {
        this.url = url;
    }

    public RedirectionResponse withForceCurrentWindow() {
        this.forceCurrentWindow = true;
        return this;
    }
}
