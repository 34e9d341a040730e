/*
 * Spring configuration that wires storage, search and the processing steps of interlibrary loan
 * requests (Seeking). One transactional saver is shared by every step that changes a seeking. Each
 * step is wrapped in an Overridable consumer, function or canceller, so another configuration can
 * replace it, and several plain step beans are also exposed on their own. Once the application is
 * ready, a converter is registered so a seeking can be bound from its integer id.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.business.cancel.OverridableCanceller;
import cz.sollania.portaro.business.consume.OverridableConsumer;
import cz.sollania.portaro.business.function.OverridableFunction;
import cz.sollania.portaro.business.update.CompositeSubjectUpdater;
import cz.sollania.portaro.commons.contextual.ComposableContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.OverridableContextualFunction;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.api.SeekingResponse;
import cz.sollania.portaro.loan.ill.persist.SpringDbSeekingSaver;
import cz.sollania.portaro.loan.ill.persist.SpringDbSeekingSearchLoader;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionAcceptCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionAcceptor;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionConditionAcceptCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionConditionAcceptor;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarBackReceiver;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarBackSender;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarReceiveBackCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarReceiveCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarReceiver;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarSendBackCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarSendCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarSender;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionSeekerCancelCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionSeekerCanceller;
import cz.sollania.portaro.loan.ill.process.SeekingProvisionsSearchStartCommand;
import cz.sollania.portaro.loan.ill.process.SeekingSeekerCancellationCommand;
import cz.sollania.portaro.loan.ill.process.SeekingUpcomingProvisionActivateCommand;
import cz.sollania.portaro.loan.returning.ReturningResult;
import cz.sollania.portaro.loan.returning.ReturningService;
import cz.sollania.portaro.prop.CompositeObjectPropertiesGenerator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Library;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Meziknihovní výpůjčky (MVS, seekings): uložení a hledání, a kroky jejich průběhu. Každý krok je
 * přepsatelný (Overridable...), napojení na Získej (ZiskejIllConfig) přebírá kroky MVS s ticketem.
 */
@Configuration
@RequiredArgsConstructor
public class IllConfig {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull private final ByIdLoadable<Loan, LoanId> loanLoader;
    @NonNull private final ReturningService returningService;
    @NonNull private final ConverterRegisterer converterRegisterer;

    /**
     * The context department is ignored; each call takes the next value of the database sequence.
     */
    @Bean
    public ContextualProvider<Department, @NonNull Integer> seekingIdGenerator() {
        IntegerValueDatabaseLoader sequence = IntegerValueDatabaseLoader.ofSequenceValue("mvs_id_mvs_seq", jdbcTemplate, queryFactory);
        return ctx -> sequence.get();
    }

    @Bean
    public Saver<Seeking, Seeking> seekingSaver() {
        // Writes go through the non-auto-committing template, and TransactionalSaver runs them
        // with a transaction template from the default factory.
        return new TransactionalSaver<>(new SpringDbSeekingSaver(notAutoCommittingJdbcTemplate), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public SpringDbSeekingSearchLoader seekingSearchLoader() {
        // Reads use the plain template and resolve users, departments and records through the
        // injected loaders.
        return new SpringDbSeekingSearchLoader(jdbcTemplate, basicUserLoader, departmentLoader, recordLoader);
    }

    @Bean
    public CompositeObjectPropertiesGenerator<Seeking> seekingPropertiesGenerator() {
        // The generator list starts empty and mutable, so it produces no properties unless
        // generators are added to it.
        return new CompositeObjectPropertiesGenerator<>(new ArrayList<>());
    }

    @Bean
    public ComposableContextualFunction<@NonNull Seeking, Department, @NonNull SeekingResponse> seekingToResponseConverter() {
        // The default response carries only the seeking id and an empty list.
        return new ComposableContextualFunction<>((seeking, ctx) -> new SeekingResponse(seeking.getId(), List.of()));
    }

    @Bean
    public CompositeSubjectUpdater<Seeking, Department> compositeSeekingUpdater() {
        // Created with no updaters of its own.
        return new CompositeSubjectUpdater<>();
    }

    @Bean
    public OverridableContextualFunction<Seeking, Department, List<Library>> seekingAcceptableProvidersResolver() {
        // bez napojení na Získej nejsou dodavatelé známi předem
        return new OverridableContextualFunction<>((seeking, ctx) -> List.of());
    }

    @Bean
    public OverridableConsumer<@NonNull SeekingProvisionsSearchStartCommand> seekingProvisionsAutoSearcher() {
        // Unless overridden, every command is refused as a disabled feature through throwIfCannot.
        return new OverridableConsumer<>(command -> PermissionResult.disabledFeature(Texts.ofNative("Automatic search of providers needs Získej")).throwIfCannot());
    }

    @Bean
    public OverridableConsumer<@NonNull SeekingUpcomingProvisionActivateCommand> seekingUpcomingProvisionActivator() {
        // activateUpcomingProvision returns the seeking to store, and that returned value is what
        // gets saved. The seekingSaver() call here, as elsewhere in this class, goes through the
        // Spring configuration proxy and returns the single saver bean.
        return new OverridableConsumer<>(command -> seekingSaver().save(command.seeking().activateUpcomingProvision(command.date())));
    }

    @Bean
    public OverridableConsumer<@NonNull SeekingActiveProvisionAcceptCommand> seekingActiveProvisionAcceptor() {
        // The acceptor also gets the department-contextual localizer besides the saver.
        return new OverridableConsumer<>(new SeekingActiveProvisionAcceptor(seekingSaver(), localizer));
    }

    @Bean
    public OverridableConsumer<@NonNull SeekingActiveProvisionConditionAcceptCommand> seekingActiveProvisionConditionAcceptor() {
        return new OverridableConsumer<>(new SeekingActiveProvisionConditionAcceptor(seekingSaver()));
    }

    /**
     * The standard step is its own bean, so it can be injected directly, for example by a
     * replacement that wants to delegate to it. It is also wrapped below.
     */
    @Bean
    public SeekingActiveProvisionExemplarSender standardSeekingActiveProvisionExemplarSender() {
        return new SeekingActiveProvisionExemplarSender(seekingSaver());
    }

    @Bean
    public OverridableConsumer<@NonNull SeekingActiveProvisionExemplarSendCommand> seekingActiveProvisionExemplarSender() {
        return new OverridableConsumer<>(standardSeekingActiveProvisionExemplarSender());
    }

    @Bean
    public SeekingActiveProvisionExemplarReceiver standardSeekingActiveProvisionExemplarReceiver() {
        return new SeekingActiveProvisionExemplarReceiver(seekingSaver());
    }

    @Bean
    public OverridableConsumer<@NonNull SeekingActiveProvisionExemplarReceiveCommand> seekingActiveProvisionExemplarReceiver() {
        return new OverridableConsumer<>(standardSeekingActiveProvisionExemplarReceiver());
    }

    /**
     * Sending the exemplar back also needs the loan loader and the returning service, and this
     * step yields a ReturningResult rather than nothing.
     */
    @Bean
    public SeekingActiveProvisionExemplarBackSender standardSeekingActiveProvisionExemplarBackSender() {
        return new SeekingActiveProvisionExemplarBackSender(seekingSaver(), loanLoader, returningService);
    }

    @Bean
    public OverridableFunction<@NonNull SeekingActiveProvisionExemplarSendBackCommand, @NonNull ReturningResult> seekingActiveProvisionExemplarBackSender() {
        return new OverridableFunction<>(standardSeekingActiveProvisionExemplarBackSender());
    }

    @Bean
    public SeekingActiveProvisionExemplarBackReceiver standardSeekingActiveProvisionExemplarBackReceiver() {
        // Mirror of the back sender for the receiving side; it takes the same saver, loan loader
        // and returning service.
        return new SeekingActiveProvisionExemplarBackReceiver(seekingSaver(), loanLoader, returningService);
    }

    @Bean
    public OverridableFunction<@NonNull SeekingActiveProvisionExemplarReceiveBackCommand, @NonNull ReturningResult> seekingActiveProvisionExemplarBackReceiver() {
        return new OverridableFunction<>(standardSeekingActiveProvisionExemplarBackReceiver());
    }

    @Bean
    public OverridableCanceller<SeekingSeekerCancellationCommand> seekingSeekerCanceller() {
        // The order matters: canCancel is checked before the seeking is flagged, so a refused
        // cancellation throws before anything is changed or saved.
        return new OverridableCanceller<>(command -> {
            command.seeking().canCancel().throwIfCannot();
            command.seeking().setCancelled(true);
            seekingSaver().save(command.seeking());
        });
    }

    @Bean
    public OverridableCanceller<SeekingActiveProvisionSeekerCancelCommand> seekingActiveProvisionSeekerCanceller() {
        return new OverridableCanceller<>(new SeekingActiveProvisionSeekerCanceller(seekingSaver()));
    }

    /**
     * Runs on ApplicationReadyEvent, after the beans exist, and lets a Seeking parameter be
     * resolved from an integer id through the search loader.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // a seeking sent by its id (e.g. the form linking it to Získej)
        converterRegisterer.registerForIntegerId(Seeking.class, seekingSearchLoader());
    }
}
