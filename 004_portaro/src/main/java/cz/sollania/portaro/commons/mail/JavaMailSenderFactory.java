/*
 * Builds a Spring JavaMailSender for a given context by reading every SMTP setting from
 * per-context providers at call time, so different contexts can get senders for different servers.
 * getOn turns the settings into JavaMail session properties and can resolve the local host's
 * canonical name. It adds a password authenticator only when authentication is enabled and the
 * credentials pass the length check, then wraps the session in a JavaMailSenderImpl. Nothing is
 * cached, and each call creates a new session and sender.
 */
package cz.sollania.portaro.commons.mail;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.mail.Authenticator;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;

import java.net.InetAddress;
import java.util.Properties;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;

@AllArgsConstructor
@Slf4j
public class JavaMailSenderFactory<CTX> implements ContextualProvider<CTX, JavaMailSender> {

    @NonNull
    private final ContextualProvider<CTX, @NonNull SmtpTransportStrategy> smtpTransportStrategyProvider;

    @NonNull
    private final ContextualProvider<CTX, @NonNull String> hostProvider;

    @NonNull
    private final ContextualProvider<CTX, @NonNull Integer> portProvider;

    @NonNull
    private final ContextualProvider<CTX, @NonNull Boolean> authenticationEnabled;

    @NonNull
    private final ContextualProvider<CTX, @Nullable String> usernameProvider;

    @NonNull
    private final ContextualProvider<CTX, @Nullable String> passwordProvider;

    @NonNull
    private final ContextualProvider<CTX, @NonNull Boolean> preloadLocalostHostnameEnabled;

    @SneakyThrows
    @Override
    @NonNull
    public JavaMailSender getOn(CTX ctx) {

        SmtpTransportStrategy smtpTransportStrategy = this.smtpTransportStrategyProvider.getOn(ctx);
        String host = this.hostProvider.getOn(ctx);
        // Auto-unboxing means a null Integer from the provider would throw NullPointerException
        // here, and the same holds for the Boolean two lines below.
        int port = this.portProvider.getOn(ctx);
        String username = this.usernameProvider.getOn(ctx);
        String password = this.passwordProvider.getOn(ctx);
        boolean isAuthentication = this.authenticationEnabled.getOn(ctx);

        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.debug", "false");
        // SSL encrypts from the moment of connection, and TLS upgrades a plain connection with
        // STARTTLS. With neither, no encryption property is set.
        if (smtpTransportStrategy == SmtpTransportStrategy.SSL) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        if (smtpTransportStrategy == SmtpTransportStrategy.TLS) {
            props.put("mail.smtp.starttls.enable", "true");
        }
        // getLocalHost can throw UnknownHostException, which @SneakyThrows lets escape without
        // wrapping. The resolved name is used as the name the client announces to the SMTP server.
        if (this.preloadLocalostHostnameEnabled.getOn(ctx)) {
            String canonicalHostName = InetAddress.getLocalHost().getCanonicalHostName();
            props.put("mail.host", canonicalHostName);
            props.put("mail.smtp.localhost", canonicalHostName);
        }

        Session mailSession;
        // If authentication is enabled but the credentials fail haveAllLength, the code silently
        // falls back to an unauthenticated session instead of failing.
        if (isAuthentication && StringUtil.haveAllLength(username, password)) {
            props.put("mail.smtp.auth", "true");
            mailSession = Session.getInstance(
                    props,
                    new Authenticator() {
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(username, password);
                        }
                    }
            );
        } else {
            mailSession = Session.getInstance(props);
        }

        // The username appears whenever authentication is enabled, even if the session fell back
        // to no authentication, and the password is never logged.
        log.debug(
                "Configured mail server to {} {}:{}, auth {}",
                smtpTransportStrategy,
                host,
                port,
                isAuthentication ? username : "none"
        );

        // Only the session is set, so host, port and credentials reach the sender through the
        // session properties and authenticator rather than through setters on the sender.
        JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
        javaMailSender.setSession(mailSession);
        return javaMailSender;

    }

}
