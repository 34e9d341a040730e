/*
 * Runtime exception for failed cover searches. It carries the service name, a reason code, a fixed
 * severity and a localized text whose message code is derived from the reason. Both constructors
 * fill the fields the same way; the second also keeps the cause.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Chyba při vyhledávání obálky.
 */
public class CoverSearchException extends RuntimeException
        implements SeveritedException, UserFriendlyException {

    /**
     * Reason codes. Each one is appended to "detail.CoverLoadProblem." to form the message code;
     * NO_IDENTIFIER, for example, gives "detail.CoverLoadProblem.noIdentifier".
     */
    public static final String CHYBEJICI_ISBN = "noIsbn";
    public static final String NO_IDENTIFIER = "noIdentifier";
    public static final String CHYBEJICI_OBALKA = "noCover";
    public static final String CONNECTION_PROBLEM = "connectionProblem";
    public static final String DOCASNE_ZABLOKOVANO = "temporaryBlocked";
    public static final String NOT_A_DOCUMENT = "notADocument";

    @Getter
    @NonNull
    private final String service;
    @Getter
    @NonNull
    private final String reason;

    /**
     * Every instance reports severity 2; the field is initialized here and no constructor changes
     * it.
     */
    @Getter
    private final int severity = 2;

    @Getter
    @NonNull
    private final Text text;

    public CoverSearchException(@NonNull String service, @NonNull String reason) {
        super(String.format("Cover search problem: %s", reason));

        this.service = service;
        this.reason = reason;
        // Any reason string is accepted, including ones outside the constants above, and still
        // produces a message code in the same form.
        text = Texts.ofMessageCoded("detail.CoverLoadProblem.%s".formatted(reason));
    }

    public CoverSearchException(@NonNull String service, @NonNull String reason, @NonNull Throwable exception) {
        // Same as the first constructor, but the underlying exception is kept as the cause.
        super(String.format("Cover search problem: %s", reason), exception);

        this.service = service;
        this.reason = reason;
        text = Texts.ofMessageCoded("detail.CoverLoadProblem.%s".formatted(reason));
    }
}
