/*
 * Wires the IFIS payment export. A recurring task runs every 20 minutes and asks a batch
 * transferer for a single batch. The transferer is gated by the root-level enabled setting. It is
 * built from the next-batch supplier, the batch saver, the root department provider and
 * IfisBatchRunner. The next batch comes from the last successful batch recorded under TRANSFER_ID,
 * with a 30-day duration passed along. Username, password and SOAP URL are per-department
 * settings.
 */
package cz.sollania.portaro.ext.ifis;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.record.export.batch.BatchTransferer;
import cz.sollania.portaro.record.export.batch.ConditionallyEnabledBatchTransferer;
import cz.sollania.portaro.record.export.batch.LastSuccessfulBatchSupplier;
import cz.sollania.portaro.record.export.batch.NextBatchSupplier;
import cz.sollania.portaro.record.export.batch.SimpleBatchTransferer;
import cz.sollania.portaro.record.export.batch.TransferredBatch;
import cz.sollania.portaro.record.export.batch.TransferredBatchEntity;
import cz.sollania.portaro.record.export.batch.TransferredBatchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;

import feign.RequestInterceptor;

import java.time.Duration;
import java.util.UUID;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Slf4j
@RequiredArgsConstructor
public class IfisConfig {

    /**
     * Identifies this export's batch history, and reaches both batch suppliers through
     * transferIdProvider.
     */
    public static final String TRANSFER_ID = "0d7fd00c-be79-4ca7-871c-01aa35ebfd5e";

    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final Provider<Department> rootDepartmentProvider;

    @NonNull
    private final TransferredBatchLoader transferredBatchLoader;

    @NonNull
    private final Saver<TransferredBatch, TransferredBatchEntity> isolatedTransferredBatchSaver;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Payment> paymentSearchLoader;

    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;

    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;

    @NonNull
    private final ObjectMapper xmlMapper;

    @Bean
    public BatchTransferer ifisBatchTransferrer() {
        // The enabled flag is read from root-level settings, not per department.
        return new ConditionallyEnabledBatchTransferer(
                settingLoader.getOnRootProvider(IfisSettingKeys.IFIS_ENABLED),
                new SimpleBatchTransferer(
                        nextBatchSupplier(),
                        isolatedTransferredBatchSaver,
                        rootDepartmentProvider,
                        ifisBatchRunner()
                )
        );
    }

    @Bean
    public IfisBatchRunner ifisBatchRunner() {
        // throwingWhenNull turns an unset username, password or URL into an exception instead of a
        // null value.
        return new IfisBatchRunner(
                settingLoader.getDepartmentedProvider(IfisSettingKeys.IFIS_SOAP_ENVELOPE_USERNAME).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(IfisSettingKeys.IFIS_SOAP_ENVELOPE_PASSWORD).throwingWhenNull(),
                paymentSearchLoader,
                new DynamicContextualIfisClient<>(
                        new IfisClientContextualProvider<>(
                                settingLoader.getDepartmentedProvider(IfisSettingKeys.IFIS_SOAP_URL).throwingWhenNull(),
                                userAgentAddingInterceptor,
                                xmlMapper
                        )
                ),
                localizer
        );
    }

    @Bean
    public Supplier<TransferredBatch> nextBatchSupplier() {
        // transferIdProvider() is called twice, but in a @Configuration class both calls return
        // the same bean.
        return new NextBatchSupplier(
                new LastSuccessfulBatchSupplier(
                        transferIdProvider(),
                        transferredBatchLoader
                ),
                transferIdProvider(),
                Duration.ofDays(30)
        );
    }

    @Bean
    public Supplier<@NonNull UUID> transferIdProvider() {
        return StaticProvider.of(UUID.fromString(TRANSFER_ID));
    }

    @Bean
    public Task<Void> ifisExportTask() {
        // The name identifies the task to the scheduler. fixedDelay schedules the next run 20
        // minutes after the previous one ends, so a slow export delays the next run instead of
        // overlapping it.
        return Tasks
                .recurring("integ-ifis-export-task", Schedules.fixedDelay(Duration.ofMinutes(20)))
                .execute((taskInstance, executionContext) -> {
                    // Calling the @Bean method here goes through the Spring configuration proxy
                    // and returns the singleton transferer, not a new one on each run.
                    ifisBatchTransferrer().transferSingleBatch();
                });
    }

}
