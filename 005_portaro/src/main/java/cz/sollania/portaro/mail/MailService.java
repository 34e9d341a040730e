package cz.sollania.portaro.mail;

import jakarta.validation.Valid;

import lombok.NonNull;

/**
 * Sends mail with an already rendered body.
 */
public interface MailService {

    void sendRawBodyMail(@Valid @NonNull NonspecificMailSendCommand command);

    /**
     * Mail of the older command form goes out as a mail of topic COMMON without a current
     * authentication.
     */
    default void sendRawBodyMail(@NonNull RawBodyMailSendCommand command) {
        sendRawBodyMail(command.toNonspecific());
    }
}
