package cz.sollania.portaro.conversation;

import lombok.Getter;
import lombok.NonNull;

/**
 * Odpoved na dokoncenou akci, po ktere ma klient otevrit stranku k tisku na dane adrese.
 */
@Getter
public class PrintPageResponse implements ActionResponse {

    @NonNull
    private final String responseType = "PrintPageResponse";

    @NonNull
    private final String url;

    private final boolean finished = true;

    public PrintPageResponse(@NonNull String url) {
        this.url = url;
    }
}
