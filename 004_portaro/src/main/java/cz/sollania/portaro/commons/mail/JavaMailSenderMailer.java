/*
 * Validates a Mail and sends it through a Spring JavaMailSender. Every setting (physical sender
 * address and name, admin reply-to address, sender-header mode and the JavaMailSender itself) is
 * resolved from the mail's context by injected providers. send first rejects missing or malformed
 * recipients, a malformed custom sender, and mails with neither body nor attachments. It then
 * builds a multipart UTF-8 MimeMessage through the private set* helpers, each filling one header
 * or part and appending to a shared StringBuilder that is logged once before sending.
 */
package cz.sollania.portaro.commons.mail;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.RegExpPatterns;
import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.validation.Valid;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.util.Assert;
import org.springframework.validation.annotation.Validated;

@Validated
@AllArgsConstructor
@Slf4j
public class JavaMailSenderMailer<CTX> implements Mailer<CTX> {

    /**
     * Message code handed to Texts.ofMessageCoded for every input rejection, so an empty recipient
     * list, a bad recipient and a bad sender format all surface with the same localized text.
     */
    public static final String WRONG_EMAIL_FORMAT = "commons.ChybneZadanyEmail";

    /**
     * Each provider is queried with the mail's context on every send, so settings can differ per
     * context value.
     */
    @NonNull
    private final ContextualProvider<CTX,String> physicalSenderEmailProvider;
    @NonNull
    private final ContextualProvider<CTX,String> physicalSenderNameProvider;
    /**
     * Decides, for mails with a custom sender, between putting the physical address in Sender with
     * the custom address in From, or the physical address in From with the custom address in
     * Reply-To.
     */
    @NonNull
    private final ContextualProvider<CTX,Boolean> useSenderAndFromInPlaceOfFromAndReplyToProvider;
    @NonNull
    private final ContextualProvider<CTX,String> replyToAddressForMailsFromAdminProvider;
    @NonNull
    private final ContextualProvider<CTX, JavaMailSender> mailSenderProvider;

    @Override
    public void send(@Valid Mail<CTX> mail) {
        CTX ctx = mail.ctx();
        String customSenderEmail = mail.senderEmail();
        Set<String> recipientsEmails  = mail.recipientsEmails();

        String physicalSenderEmail = physicalSenderEmailProvider.getOn(ctx);
        // The physical address is used in every branch below (as From or as Sender), so a missing
        // one fails early with an IllegalArgumentException from Spring's Assert.
        Assert.hasLength(physicalSenderEmail, "Není nastavena adresa odesílatele e-mailů, kontaktujte, prosím knihovnu");
        String physicalSenderName = StringUtil.notBlankTrimmedString(physicalSenderNameProvider.getOn(ctx));

        IncorrectMailInputException.throwIf(
                ListUtil.isNullOrEmpty(recipientsEmails),
                "Recipient mails field is null or empty",
                Texts.ofMessageCoded(WRONG_EMAIL_FORMAT)
        );

        // One recipient that does not match RegExpPatterns.EMAIL rejects the whole mail before any
        // message is built.
        for (String recipientEmail : recipientsEmails) {
            IncorrectMailInputException.throwIf(
                    !recipientEmail.matches(RegExpPatterns.EMAIL),
                    "Incorrect recipient email format",
                    Texts.ofMessageCoded(WRONG_EMAIL_FORMAT)
            );
        }


        // A null or empty custom sender is allowed and means the physical sender is used; only a
        // non-empty one is format-checked.
        IncorrectMailInputException.throwIf(
                StringUtil.hasLength(customSenderEmail) && !customSenderEmail.matches(RegExpPatterns.EMAIL),
                "Incorrect sender email format",
                Texts.ofMessageCoded(WRONG_EMAIL_FORMAT)
        );

        // With body null and attachments empty, Assert.state throws IllegalStateException.
        Assert.state(
                mail.body() != null || ListUtil.hasLength(mail.attachments()),
                "At leas one of body and attachments must be filled"
        );

        try {
            JavaMailSender javaMailSender = mailSenderProvider.getOn(ctx);

            MimeMessage message = javaMailSender.createMimeMessage();
            // Multipart mode (the true argument) is needed for addAttachment, and UTF-8 is the
            // encoding for text and personal names.
            MimeMessageHelper helper = new MimeMessageHelper(message, true, StandardCharsets.UTF_8.name());

            // Each helper appends a ", key: value" fragment, e.g. "Sending email, from: X
            // (personal: null), to: Y, subject: \"Hi\", 0 attachments, empty body".
            StringBuilder sbLogMessage = new StringBuilder();
            sbLogMessage.append("Sending email");

            boolean isCustomSender = StringUtil.hasLength(customSenderEmail);

            // Without a custom sender the mail goes out as the physical sender, and replies go to
            // the admin reply-to address when one is configured, shown with the physical sender's
            // name.
            if (!isCustomSender) {
                String replyToAddressForMailsFromLibrary = StringUtil.notBlankTrimmedString(replyToAddressForMailsFromAdminProvider.getOn(ctx));
                setFrom(physicalSenderEmail, physicalSenderName, helper, sbLogMessage);
                if(StringUtil.hasLength(replyToAddressForMailsFromLibrary)) {
                    setReplyTo(replyToAddressForMailsFromLibrary, physicalSenderName, helper, sbLogMessage);
                }

            } else {
                // When true, Sender carries the physical address while From shows the custom one;
                // otherwise the physical address stays in From and replies are directed to the
                // custom address.
                if (useSenderAndFromInPlaceOfFromAndReplyToProvider.getOn(ctx)) {
                    setSender(physicalSenderEmail, message, sbLogMessage);
                    setFrom(customSenderEmail, mail.senderName(), helper, sbLogMessage);
                } else {
                    setFrom(physicalSenderEmail, physicalSenderName, helper, sbLogMessage);
                    setReplyTo(customSenderEmail, mail.senderName(), helper, sbLogMessage);
                }
            }

            setTo(recipientsEmails, helper, sbLogMessage);
            setSubject(mail.subject(), helper, sbLogMessage);
            setAttachments(mail.attachments(), helper, sbLogMessage);
            setBody(mail.body(), helper, sbLogMessage);

            // Logged before send, so a logged line does not prove delivery; the full body is part
            // of the line.
            if (log.isInfoEnabled()) {
                log.info(sbLogMessage.toString());
            }

            javaMailSender.send(message);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void setFrom(@NonNull String from, @Nullable String personal, @NonNull MimeMessageHelper helper, @NonNull StringBuilder sbLogMessage) throws MessagingException, UnsupportedEncodingException {
        // A null personal name sets the bare address; the log still shows "(personal: null)".
        if (personal != null) {
            helper.setFrom(from, personal);
        } else {
            helper.setFrom(from);
        }

        sbLogMessage.append(", from: ").append(from);
        sbLogMessage.append(" (personal: ").append(personal).append(")");
    }


    private void setReplyTo(@NonNull String email, @Nullable String personal, @NonNull MimeMessageHelper helper, @NonNull StringBuilder sbLogMessage) throws MessagingException, UnsupportedEncodingException {
        if (personal != null) {
            helper.setReplyTo(email, personal);
        } else {
            helper.setReplyTo(email);
        }

        sbLogMessage.append(", replyTo: ").append(email);
        sbLogMessage.append(" (personal: ").append(personal).append(")");
    }

    private void setSender(@NonNull String email, @NonNull MimeMessage message, @NonNull StringBuilder sbLogMessage) throws MessagingException {
        // Set on the MimeMessage itself, with the address run through parseAddress so exactly one
        // address is accepted.
        message.setSender(parseAddress(email));

        sbLogMessage.append(", physical sender: ").append(email);
    }

    private void setTo(@NonNull Set<String> recipientsEmails, @NonNull MimeMessageHelper helper, @NonNull StringBuilder sbLogMessage) throws MessagingException {
        // Recipient order in the header follows the Set's iteration order.
        helper.setTo(recipientsEmails.toArray(new String[0]));

        sbLogMessage.append(", to: ").append(StringUtil.listToString(recipientsEmails, ","));
    }

    private void setSubject(@NonNull String subject, @NonNull MimeMessageHelper helper, @NonNull StringBuilder sbLogMessage) throws MessagingException {
        helper.setSubject(subject);
        sbLogMessage.append(", subject: \"").append(subject).append("\"");
    }


    private void setBody(@Nullable String body, @NonNull MimeMessageHelper helper, @NonNull StringBuilder sbLogMessage) throws MessagingException {
        if (body != null) {
            // A present body is sent as HTML; an absent one becomes empty plain text so the
            // message still gets a text part next to its attachments.
            helper.setText(body, true);
            sbLogMessage.append(", body:\n").append(body);
        } else {
            helper.setText("", false);
            sbLogMessage.append(", empty body");
        }
    }


    private void setAttachments(@NonNull List<File> attachments, @NonNull MimeMessageHelper helper, @NonNull StringBuilder sbLogMessage) throws MessagingException {
        for (File attachment : attachments) {
            helper.addAttachment(attachment.getName(), attachment);
        }
        sbLogMessage.append(", ").append(attachments.size()).append(" attachments");
    }

    private InternetAddress parseAddress(String address) throws MessagingException {
        InternetAddress[] parsed = InternetAddress.parse(address);
        // A string holding two addresses, e.g. "a@x, b@y", parses to length 2 and is rejected with
        // AddressException.
        if (parsed.length != 1) {
            throw new AddressException("Illegal address", address);
        }
        InternetAddress raw = parsed[0];
        try {
            // Rebuilds the single address so its personal name is encoded as UTF-8.
            return new InternetAddress(raw.getAddress(), raw.getPersonal(), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ex) {
            throw new MessagingException("Failed to parse embedded personal name to correct encoding", ex);
        }
    }

}
