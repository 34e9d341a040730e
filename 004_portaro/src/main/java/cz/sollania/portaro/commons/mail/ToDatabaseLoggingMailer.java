/*
 * Wraps another Mailer and records each send attempt through a Saver as a MailSending: success
 * after the delegate returns, failure with the thrown exception. Saving errors are only logged, so
 * recording never changes the outcome of a send.
 */
package cz.sollania.portaro.commons.mail;

import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class ToDatabaseLoggingMailer<CTX> implements Mailer<CTX> {

    @NonNull
    private final Mailer<CTX> delegate;

    @NonNull
    private final Saver<MailSending> mailSendingSaver;

    @Override
    public void send(Mail<CTX> mail) {
        try {
            delegate.send(mail);
            trySaveToLog(MailSending.success(mail));
        } catch (Exception e) {
            // The failure is recorded first and then the same exception is rethrown, so callers
            // see exactly what they would without this wrapper.
            trySaveToLog(MailSending.failed(mail, e));
            throw e;
        }
    }

    private void trySaveToLog(MailSending sending) {
        try {
            mailSendingSaver.save(sending); // database logging is secondary
        } catch (Exception e) {
            log.error("Error while saving email sending to log", e);
        }
    }
}
