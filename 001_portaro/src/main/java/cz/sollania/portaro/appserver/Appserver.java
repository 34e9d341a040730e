package cz.sollania.portaro.appserver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import lombok.NonNull;

/**
 * Appserver, na kterém program volá své služby (HTTP s XML těly), určený adresou {@code appserver.url}.
 */
public record Appserver(
        @NonNull String url
) {

    /**
     * Formát data v XML odpovědích appserveru, např. "5.3.2024". DateFormat není thread-safe: uživatelé
     * (např. StringToDateConverter) musí parsování synchronizovat.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("d.M.yyyy");

}
