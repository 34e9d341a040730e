/*
 * Wires the event subsystem. Each event is converted to a JPA entity and saved inside a
 * transaction, then published on a shared event bus that an SSE controller streams from. The
 * eventer combines the event-creating eventer with that save-and-publish step. On the read side,
 * stored entities are loaded by UUID through the model bean builder and converted back into
 * events, with users and departments resolved through the injected loaders.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByAllValuesProviderAdapter;
import cz.sollania.portaro.commons.object.repo.ChunkingAllByIdsLoader;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.EventEntity;
import cz.sollania.portaro.event.EventEntityLoader;
import cz.sollania.portaro.event.EventEntityToEventConverter;
import cz.sollania.portaro.event.EventToEntityConverter;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.event.OnlyCreatingEventer;
import cz.sollania.portaro.event.SavingEventer;
import cz.sollania.portaro.eventbus.EventBus;
import cz.sollania.portaro.sse.SseController;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;

import jakarta.persistence.EntityManager;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

@Configuration
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"jpaRepositoryFactory", "modelBeanBuilder", "objectMapper", "basicUserLoader", "departmentLoader", "entityManager", "defaultTransactionTemplateFactory"}))
public class EventConfig {

    @NonNull
    private final RepositoryFactorySupport jpaRepositoryFactory;

    @NonNull
    private final ModelBeanBuilder modelBeanBuilder;

    @NonNull
    private final ObjectMapper objectMapper;

    @NonNull
    private final IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;

    @NonNull
    private final AllValuesProvider<Department> departmentLoader;

    @NonNull
    private final EntityManager entityManager;

    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    @Bean
    public Saver<Event, ?> eventSaver() {
        // Layers from the inside out: a SimpleJpaRepository over the shared EntityManager saved
        // through FlushingJpaSaver, then a converter that turns each Event into an EventEntity
        // first, then a transaction template around the whole call. Raw types are used here, hence
        // the unchecked cast to Saver<Event, ?>.
        return new TransactionalSaver(
                (Saver<Event, ?>) new PreConvertingSaver(new EventToEntityConverter(),
                        new FlushingJpaSaver(new SimpleJpaRepository(EventEntity.class, entityManager))),
                defaultTransactionTemplateFactory.get());
    }

    @Bean
    public Eventer onlyCreatingEventer() {
        return new OnlyCreatingEventer(objectMapper);
    }

    @Bean
    public Eventer eventer() {
        // Calling the bean methods here yields the shared singletons, so this eventer writes
        // through the same transactional saver other beans receive.
        // A saved event is also published on the bus, which the SSE controller streams to its subscribers.
        Saver<Event, ?> eventSaver = eventSaver();
        // If the save throws, the exception leaves the lambda before publish is reached, so bus
        // subscribers only see events whose save call returned. The lambda returns the event it
        // was given, not a saved copy.
        return new SavingEventer(onlyCreatingEventer(), (Saver<Event, Event>) event -> {
            eventSaver.save(event);
            eventBus().publish(event);
            return event;
        });
    }

    @Bean
    public EventBus eventBus() {
        // Only one bus exists: eventer() and sseController() both reach it through this bean
        // method, which returns the same singleton.
        return new EventBus();
    }

    @Bean
    public SseController sseController() {
        return new SseController(eventBus());
    }

    @Bean
    public AllByIdsLoadable<Event, UUID> eventLoader() {
        Converter<EventEntity, Event> eventEntityToEventConverter =
                new EventEntityToEventConverter(basicUserLoader, new AllByIdsLoadableByAllValuesProviderAdapter<Department, Integer>(departmentLoader));

        // The model bean builder produces an entity-by-ids loader whose list results pass through
        // a list converter built on the entity converter. ChunkingAllByIdsLoader.ofIdentified then
        // wraps that loader to serve lookups by UUID.
        return ChunkingAllByIdsLoader.<Event, UUID>ofIdentified(modelBeanBuilder.<Event, EventEntity, UUID>allByIdsLoader(EventEntity.class, new ListToModifiedListConverter<>(eventEntityToEventConverter)).build());
    }

    @Bean
    public EventEntityLoader eventEntityLoader() {
        // Spring Data builds an implementation of the EventEntityLoader repository interface at
        // runtime from the injected JPA repository factory.
        return jpaRepositoryFactory.getRepository(EventEntityLoader.class);
    }
}
