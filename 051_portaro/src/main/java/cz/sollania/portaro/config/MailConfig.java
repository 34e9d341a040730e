/*
 * Wires the mail stack as Spring beans: a REST controller on top of a mail service, which is
 * itself a saving service wrapped around a mailer-based service. Both service layers share one
 * participant specifier, which takes its per-department locale and address settings from the
 * setting loader. Calls between the @Bean methods go through the Spring configuration proxy, so
 * each method's result is created once and reused instead of being rebuilt on each call.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.mail.Mailer;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.loan.LoanSettingKeys;
import cz.sollania.portaro.mail.MailMessageSendingSavingMailService;
import cz.sollania.portaro.mail.MailParticipantSpecifier;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.MailerMailService;
import cz.sollania.portaro.markdown.htmlconvert.MarkdownToHtmlConverter;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.messages.dto.MessageSending;
import cz.sollania.portaro.messages.dto.MessageSendingEmailAddress;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.view.web.rest.mail.MailApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class MailConfig {

    @NonNull
    private final Mailer<Department> mailer;
    @NonNull
    private final ContactManager contactManager;
    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull
    private final FileDataStreamer securedFileDataStreamer;
    @NonNull
    private final UserLocaleResolver userLocaleResolver;
    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final Saver<Message, ?> messageSaver;
    @NonNull
    private final Saver<MessageSending, ?> messageSendingSaver;
    @NonNull
    private final Saver<MessageSendingEmailAddress, ?> messageSendingEmailAddressSaver;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull
    private final MarkdownToHtmlConverter markdownToHtmlConverter;
    @NonNull
    private final Eventer eventer;

    /**
     * Exposes the mail REST API over the composed mail service, with the markdown converter handed
     * in alongside it.
     */
    @Bean
    public MailApiController mailApiController() {
        return new MailApiController(mailService(), markdownToHtmlConverter);
    }

    @Bean
    public MailService mailService() {
        // The inner MailerMailService is not a bean itself, so the context sees only the outer
        // saving service that wraps it.
        MailerMailService nonInternalParticipantMailService = new MailerMailService(mailer, mailParticipantSpecifier(), contactManager, localizer, securedFileDataStreamer);
        // The outer service gets the same participant specifier as the inner one, plus savers for
        // messages, sendings and sending addresses. The transaction template is taken from the
        // factory once, here at bean creation, and is then shared by every call of the service.
        return new MailMessageSendingSavingMailService(
            mailParticipantSpecifier(),
            nonInternalParticipantMailService,
            messageSaver,
            messageSendingSaver,
            messageSendingEmailAddressSaver,
            contactManager,
            defaultTransactionTemplateFactory.get(),
            eventer
        );
    }

    /**
     * The orders recipient provider is wrapped with throwingWhenNull, while the default locale
     * provider is passed as loaded. The system address comes from the systemEmailProvider bean.
     */
    @Bean
    public MailParticipantSpecifier mailParticipantSpecifier() {
        return new MailParticipantSpecifier(
            settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
            userLocaleResolver,
            translator,
            systemEmailProvider(),
            settingLoader.getDepartmentedProvider(LoanSettingKeys.ORDERS_RECIPIENT_EMAIL).throwingWhenNull()
        );
    }

    /**
     * The reply-to setting is the primary provider and the SMTP sender address is its fallback.
     * Only the sender provider is wrapped with throwingWhenNull.
     */
    @Bean
    public ContextualProvider<Department, @NonNull String> systemEmailProvider() {
        ContextualProvider<Department, @NonNull String> replyToProvider = settingLoader.getDepartmentedProvider(SettingKeys.SMTP_FROM_LIBRARY_MAILS_REPLY_TO_ADDRESS);
        ContextualProvider<Department, @NonNull String> senderProvider = settingLoader.getDepartmentedProvider(SettingKeys.SMTP_SENDER_ADDRESS).throwingWhenNull();
        return replyToProvider.fallbacked(senderProvider);
    }

}
