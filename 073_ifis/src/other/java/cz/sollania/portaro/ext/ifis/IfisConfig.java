/*
 * Spring configuration that wires the IFIS payment export and schedules it. A recurring job calls
 * transferSingleBatch on a transferer that is switched by the root-level IFIS_ENABLED setting.
 * When enabled, the transferer takes the next batch from NextBatchSupplier, runs IfisBatchRunner
 * for the root department and stores the batch through the isolated saver. Per-department settings
 * supply the SOAP URL and the credentials, and they throw when unset.
 */
package cz.sollania.portaro.ext.ifis;

import com.fasterxml.jackson.databind.ObjectMapper;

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
import cz.sollania.portaro.record.export.batch.TransferredBatchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;

import feign.RequestInterceptor;

import java.io.Serializable;
import java.time.Duration;
import java.util.UUID;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jobrunr.jobs.lambdas.JobLambda;
import org.jobrunr.scheduling.JobScheduler;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
@Slf4j
public class IfisConfig {

    /**
     * Parsed by transferIdProvider into the UUID that identifies this export's batch history. It
     * must stay a valid UUID string, or UUID.fromString fails while the bean is created.
     */
    public static final String TRANSFER_ID = "0d7fd00c-be79-4ca7-871c-01aa35ebfd5e";

    @NonNull private final SettingLoader settingLoader;
    @NonNull private final Provider<Department> rootDepartmentProvider;
    @NonNull private final TransferredBatchLoader transferredBatchLoader;
    @NonNull private final Saver<TransferredBatch> isolatedTransferredBatchSaver;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Payment> paymentSearchLoader;
    @NonNull private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final JobScheduler jobScheduler;

    @Bean
    public BatchTransferer ifisBatchTransferrer() {
        // The enabled flag is read on the root department, and SimpleBatchTransferer receives the
        // root department provider as the context for the runner.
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
        // Each of the three settings is resolved per department, and throwingWhenNull makes a
        // missing value throw instead of giving null. DynamicContextualIfisClient builds its
        // client from the department's SOAP URL.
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
                )
        );
    }

    @Bean
    public Supplier<TransferredBatch> nextBatchSupplier() {
        // transferIdProvider() is called twice. In a @Configuration class these @Bean calls are
        // proxied, so both uses get the same singleton, just as ifisBatchTransferrer() gets the
        // single ifisBatchRunner bean. The 30-day Duration is handed to NextBatchSupplier together
        // with the last successful batch lookup.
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
    public CommandLineRunner ifisTransferScheduler() {
        // Runs once at application startup and registers a job that JobRunr repeats every 20
        // minutes. The intersection cast makes the lambda both a JobLambda and Serializable, which
        // the scheduler needs in order to record the job.
        return args -> {
            jobScheduler.scheduleRecurrently(
                    Duration.ofMinutes(20),
                    (JobLambda & Serializable) () -> ifisBatchTransferrer().transferSingleBatch()
            );
        };
    }

}
