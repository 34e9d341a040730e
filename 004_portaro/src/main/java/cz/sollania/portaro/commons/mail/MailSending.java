/*
 * Immutable record of one send attempt: the mail plus a null exception for success or the thrown
 * one for failure, built only through the two factories because the constructor is private.
 */
package cz.sollania.portaro.commons.mail;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class MailSending {

    public static MailSending success(Mail<?> mail) {
        return new MailSending(mail, null);
    }

    public static MailSending failed(Mail<?> mail, Throwable exception) {
        return new MailSending(mail, exception);
    }

    @NonNull
    Mail<?> mail;
    @Nullable
    Throwable exception;
}
