/*
 * Wires messages, message sendings and SMS into Spring: entity-backed loaders and savers, paged
 * search loaders, the message search with its criteria form, the SMS sender and two REST
 * controllers. Searching runs in two steps: an id search loader queries the database for a page of
 * UUIDs, and a converting wrapper turns those ids into domain objects through the matching loader.
 * Sendings follow the same pattern with range paging, and their loader reuses messageLoader() to
 * attach each sending's message. Bean methods call one another, and under @Configuration proxying
 * those calls return the container's singletons. Three ApplicationReadyEvent listeners do the
 * registrations, so converters, the search and the permission exist only after the context has
 * fully started.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByAllValuesProviderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadableByAllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ChunkingAllByIdsLoader;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadableConverting;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.messages.MessageFromEntityConverter;
import cz.sollania.portaro.messages.MessageMedium;
import cz.sollania.portaro.messages.MessageSendingFromEntityConverter;
import cz.sollania.portaro.messages.MessageSendingToEntityConverter;
import cz.sollania.portaro.messages.MessageSendingsSendStatus;
import cz.sollania.portaro.messages.MessageSeverity;
import cz.sollania.portaro.messages.MessageToEntityConverter;
import cz.sollania.portaro.messages.MessageTopic;
import cz.sollania.portaro.messages.SpringDbMessageIdSearchLoader;
import cz.sollania.portaro.messages.SpringDbMessageSendingEmailAddressSaver;
import cz.sollania.portaro.messages.SpringDbMessageSendingIdSearchLoader;
import cz.sollania.portaro.messages.SpringDbMessageSendingLoader;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.messages.dto.MessageSending;
import cz.sollania.portaro.messages.dto.MessageSendingEmailAddress;
import cz.sollania.portaro.messages.entity.MessageEntity;
import cz.sollania.portaro.messages.entity.MessageSendingEntity;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.sms.SmsMessageSender;
import cz.sollania.portaro.sms.SmsSender;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.web.rest.message.MessageApiController;
import cz.sollania.portaro.view.web.rest.sms.SmsApiController;
import cz.sollania.portaro.view.web.stream.PdfByIdentifiedFilesMerger;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.messages.MessageConstants;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.BasicMapSearchParams;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParams;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.search.view.CompositeSearchFormFactory;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.search.view.SearchViewConstants;
import cz.sollania.portaro.view.ViewableItemsConverter;
import java.util.List;
import java.util.Locale;
import org.springframework.util.Assert;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
@Configuration
public class MessageConfig {

    /**
     * Used only by registerConverters, after the application is ready.
     */
    private final @NonNull ConverterRegisterer converterRegisterer;

    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;

    private final @NonNull QueryFactory queryFactory;

    private final @NonNull ModelBeanBuilder modelBeanBuilder;

    private final @NonNull SaverBuilderFactory saverBuilderFactory;

    private final @NonNull PermissionRegistry permissionRegistry;

    private final @NonNull PermissionFactory permissionFactory;

    /**
     * Shared by the message and the sending converters to resolve user references.
     */
    private final @NonNull AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    private final @NonNull AllByIdsLoadable<Event, UUID> eventLoader;

    private final @NonNull Eventer eventer;

    private final @NonNull ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;

    private final @NonNull PdfByIdentifiedFilesMerger pdfByIdentifiedFilesMerger;

    /**
     * A codebook rather than a by-ids loader, so messageLoader adapts it before handing it to the
     * converter.
     */
    private final @NonNull Codebook<Department, Integer> departmentLoader;

    private final @NonNull ContactManager contactManager;

    /**
     * This and the two fields below are touched only in registerSearch, at startup.
     */
    private final @NonNull SearchFactoryResolver searchFactoryResolver;

    private final @NonNull ViewableItemsConverter viewableItemsConverter;

    private final @NonNull CompositeSearchFormFactory searchFormFactory;

    @Bean
    public IdAndIdsLoadable<Message, UUID> messageLoader() {
        MessageFromEntityConverter messageFromEntityConverter = new MessageFromEntityConverter(basicUserLoader, eventLoader,
                new AllByIdsLoadableByAllValuesProviderAdapter<>(departmentLoader));

        // The batch loader built for MessageEntity is wrapped by ChunkingAllByIdsLoader, with UUID
        // as both the id and the key type.
        ChunkingAllByIdsLoader<Message, UUID, UUID> allByIdsLoader = ChunkingAllByIdsLoader.ofIdentified(
                modelBeanBuilder.allByIdsLoader(MessageEntity.class, messageFromEntityConverter).build()
        );

        // A single-id lookup goes through the same batch loader, so one message and a list of them
        // are converted the same way.
        return new ByIdLoadableByAllByIdsLoadable<>(allByIdsLoader, Message.class);
    }

    @Bean
    public Saver<Message, Message> messageSaver() {
        // The saver turns each Message into its entity with MessageToEntityConverter before the
        // build persists it, keyed by UUID.
        return saverBuilderFactory.<Message, UUID>saver()
                .intermediateConverting(new MessageToEntityConverter())
                .build();
    }

    @Bean
    public PageSearchLoader<MapBackedParams, UUID, Paging> messageIdSearchLoader() {
        // Runs the paged database query and returns only message ids; messageSearchLoader turns
        // them into objects.
        return new SpringDbMessageIdSearchLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public PageSearchLoader<MapBackedParams, Message, Paging> messageSearchLoader() {
        // Chains the id query to messageLoader(), so each page of UUIDs becomes a page of Message
        // objects without a second search.
        return ResultConvertingPageSearchLoader.createConvertingFromIds(messageIdSearchLoader(), messageLoader());
    }

    @Bean
    public SearchFactory<Paging> messageSearchFactory() {
        // Matched only when the requested kind is exactly "message"; all severities and send
        // statuses are searched unless the caller narrows them.
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind(BasicMapSearchParams.KIND_MESSAGE)) {
            // Called once the resolver has matched the kind; it builds a fresh search over
            // messageSearchLoader() on each call.
            @Override
            public AbstractStandardSearch<MapBackedParams, Message, Paging> createSearch(@NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull DetailLevel detailLevel) {
                // Any level other than FULL throws IllegalStateException, so callers that want
                // lighter results cannot use this search.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for message search");
                // Defaults: kind fixed to message, every severity code and every send status from
                // their codebooks, so an unfiltered search is not narrowed by either field.
                MapBackedParams defaultDynamicParams = MapBackedParams.build(StaticParamsModifier.of(
                        CoreSearchParams.KIND, List.of(BasicMapSearchParams.KIND_MESSAGE),
                        MessageConstants.SearchParams.SEVERITY, MessageSeverity.CODEBOOK.getAll(),
                        MessageConstants.SearchParams.MESSAGE_STATUS, MessageSendingsSendStatus.CODEBOOK.getAll()
                ));
                // The caller may change the page size, and the defaults above are applied as
                // dynamic params beneath the caller's own.
                return new PageSearchLoaderSearch<>(messageSearchLoader())
                        .pageSizeChangeable(true)
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    /**
     * The criteria form of the messages view (search type message-search), as FormConfig, which the build leaves out, wrote it.
     */
    @Bean
    public SearchFormFactory messageSearchTypeSearchFormFactory() {
        // The criteria form for the message-search view, registered in registerSearch under the
        // same type constant.
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> kinds, @NonNull List<String> subkinds, @NonNull PARAMS customParams, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale locale) {
                // The form's type is the message-search constant, and its title is a coded
                // localized message rather than literal text.
                Form form = new Form(SearchViewConstants.TYPE_MESSAGE_SEARCH, Texts.ofMessageCoded("hledani.kriteria"));
                // The target and sender users are picked through the same "user-search" form, and each can be cleared.
                form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.TARGET_USER, SearchOrEditValueEditor.getEmptyEditor()
                        .withType(ValueEditorAliasType.USER)
                        .withStaticSearchParams(new StaticSearchParams("user", "user-search", null))
                        .withAllowToDeleteValue(true)));
                // Same setup as the target field, so both pick a user through the user-search
                // form.
                form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.SENDER_USER, SearchOrEditValueEditor.getEmptyEditor()
                        .withType(ValueEditorAliasType.USER)
                        .withStaticSearchParams(new StaticSearchParams("user", "user-search", null))
                        .withAllowToDeleteValue(true)));
                // Filters on the creation date through a plain date editor.
                form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.CREATE_DATE, DateValueEditor.getEmptyEditor()));
                // Each of these four fields lists the full codebook, and several values may be
                // chosen at once.
                form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.MESSAGE_STATUS, MultipleAcceptableValueEditor.getEmptyEditor(MessageSendingsSendStatus.CODEBOOK)));
                form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.SEVERITY, MultipleAcceptableValueEditor.getEmptyEditor(MessageSeverity.CODEBOOK)));
                form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.TOPIC, MultipleAcceptableValueEditor.getEmptyEditor(MessageTopic.CODEBOOK)));
                form.addField(EditedProperty.createWithProperty(MessageConstants.SearchParams.MESSAGE_MEDIUM, MultipleAcceptableValueEditor.getEmptyEditor(MessageMedium.CODEBOOK)));
                // The same single form comes back whatever searchType, kinds, subkinds or locale
                // were passed; those arguments go unread.
                return List.of(form);
            }
        };
    }

    /**
     * Sendings use RangePaging, not the Paging of the message search, so a range-based caller can
     * page them.
     */
    @Bean
    public PageSearchLoader<MapBackedParams, MessageSending, RangePaging> messageSendingSearchLoader() {
        // Same id-then-load composition as messageSearchLoader, built on the sending id query and
        // messageSendingLoader().
        return ResultConvertingPageSearchLoader.createConvertingFromIds(messageSendingIdSearchLoader(), messageSendingLoader());
    }

    @Bean
    public PageSearchLoader<MapBackedParams, UUID, RangePaging> messageSendingIdSearchLoader() {
        // Returns only sending ids for a range query; messageSendingSearchLoader resolves them.
        return new SpringDbMessageSendingIdSearchLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public IdAndIdsLoadable<MessageSending, UUID> messageSendingLoader() {
        // Loads raw sending entities straight from the database through JDBC.
        SpringDbMessageSendingLoader springDbMessageSendingLoader = new SpringDbMessageSendingLoader(jdbcTemplate, queryFactory);

        // Resolves each sending's events and users and, through messageLoader(), the message it
        // belongs to.
        MessageSendingFromEntityConverter messageSendingFromEntityConverter = new MessageSendingFromEntityConverter(
                eventLoader, basicUserLoader, messageLoader());

        // The id function casts to UUID, so an id of any other type throws ClassCastException
        // before a query runs.
        return new IdAndIdsLoadableConverting<>(springDbMessageSendingLoader, id -> (UUID) id, messageSendingFromEntityConverter);
    }

    @Bean
    public Saver<MessageSending, MessageSending> messageSendingSaver() {
        // Same builder as messageSaver, with MessageSendingToEntityConverter doing the conversion
        // to entity.
        return saverBuilderFactory.<MessageSending, UUID>saver()
                .intermediateConverting(new MessageSendingToEntityConverter())
                .build();
    }

    @Bean
    public Saver<MessageSendingEmailAddress, MessageSendingEmailAddress> messageSendingEmailAddressSaver() {
        // Writes email-address records through JDBC directly, with no entity conversion step.
        return new SpringDbMessageSendingEmailAddressSaver(jdbcTemplate, queryFactory);
    }

    @Bean
    public SmsSender smsSender() {
        // The sender stores both the Message and its MessageSending through the two savers, using
        // the event service and contact manager as well.
        return new SmsMessageSender(messageSaver(), messageSendingSaver(), eventer, contactManager);
    }

    @Bean
    public MessageApiController messageApiController() {
        // The controller saves and searches sendings, and loads identified files for the PDF
        // merger.
        return new MessageApiController(messageSendingSaver(), messageSendingSearchLoader(), eventer, identifiedFileLoader, pdfByIdentifiedFilesMerger);
    }

    @Bean
    public SmsApiController smsApiController() {
        // Gets the same singleton sender that smsSender() defines, plus the contact manager.
        return new SmsApiController(smsSender(), contactManager);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        converterRegisterer.registerForIntegerId(MessageTopic.class, MessageTopic.CODEBOOK)
                .registerForStringId(MessageSeverity.class, MessageSeverity.CODEBOOK)
                .registerForStringId(MessageMedium.class, MessageMedium.CODEBOOK)
                .registerForStringId(MessageSendingsSendStatus.class, MessageSendingsSendStatus.CODEBOOK)
                .registerForUuidId(Message.class, messageLoader());
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerSearch() {
        // Adds the message search factory in the standard order, so a request of kind message can
        // reach it.
        searchFactoryResolver.withStandardOrder(messageSearchFactory());
        // the form of the messages view
        searchFormFactory.add(SearchViewConstants.TYPE_MESSAGE_SEARCH, messageSearchTypeSearchFormFactory());
        // Message gets the standard no-op conversion, so found messages go to the view as they
        // are.
        viewableItemsConverter.registerStandardNoop(Message.class);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Message search is allowed only under the permission built by
        // currentEvidedAuthenticActiveWithAnyOfRoles for either ROLE_LIBRARIAN or ROLE_ADMIN.
        permissionRegistry.add(SecurityActions.MESSAGE_SEARCH,
                               permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_LIBRARIAN", "ROLE_ADMIN"));
    }
}
