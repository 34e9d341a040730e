package cz.sollania.portaro.logging;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.jspecify.annotations.Nullable;

/**
 * Action of a client logged into table opac_log_akce: type, optional subtype and the subject, in
 * the client session {@code sessionId}.
 */
@Getter
@AllArgsConstructor
@ToString
public class Action implements Serializable {

    @NonNull private final String sessionId;
    @NonNull private final String type;
    @Nullable private final String subtype;
    @Nullable private final String subject;
}
