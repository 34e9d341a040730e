/*
 * Declares the Spring beans for foreign-system synchronization and schedules the recurring bulk
 * run. The registry starts with an empty map. The composite bulk synchronizer is built from
 * whatever synchronizers the registry holds when that bean is created. Calls between the bean
 * methods go through the configuration class, so Spring's usual proxying hands back the shared
 * singletons and not new objects. On startup, the command-line runner registers a JobRunr
 * recurring job using the cron expression from the root setting.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.ext.synchronizer.single.CompositeForeignSystemSingleUserLoader;
import cz.sollania.portaro.ext.synchronizer.single.CompositeForeignSystemUserSynchronizer;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.edit.UserEditationFactory;

import java.io.Serializable;
import java.util.HashMap;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jobrunr.jobs.lambdas.JobLambda;
import org.jobrunr.scheduling.JobScheduler;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class SynchronizationConfig {

    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final JobScheduler jobScheduler;
    @NonNull
    private final UserLoader userLoader;
    @NonNull
    private final UserEditationFactory userEditationFactory;


    @Bean
    public ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry() {
        return new ForeignSystemSynchronizerRegistry<>(new HashMap<>());
    }

    @Bean
    public CompositeForeignSystemUserSynchronizer<User> compositeForeignUserSystemSynchronizer() {
        return new CompositeForeignSystemUserSynchronizer<>();
    }

    @Bean
    public CompositeForeignSystemSingleUserLoader compositeForeignSystemSingleUserLoader() {
        return new CompositeForeignSystemSingleUserLoader();
    }

    @Bean
    public SynchronizationApiController synchronizationApiController() {
        // The controller receives the same registry and composite instances that the other beans
        // use.
        return new SynchronizationApiController(foreignSystemSynchronizerRegistry(), compositeForeignUserSystemSynchronizer(), compositeForeignSystemSingleUserLoader());
    }

    @Bean
    public CompositeBulkSynchronizer<LabeledIdentified<?>> compositeForeignSystemSynchronizer() {
        return new CompositeBulkSynchronizer<>(foreignSystemSynchronizerRegistry().getAllSynchronizers());
    }

    @Bean
    public ForeignSystemUserSaver foreignSystemUserSaver() {
        return new ForeignSystemUserSaver(userLoader, userEditationFactory);
    }

    @Bean
    public CommandLineRunner automaticJobSystemSynchronizationRegistrar() {
        var cronProvider = settingLoader.getOnRootProvider(SynchronizerSettingKeys.SYNCHRONIZATION_CRON);
        // The cron value is read when the runner executes at startup, so a later change to the
        // setting does not affect the job that is already scheduled. The intersection cast makes
        // the lambda serializable as a JobRunr job. Each run fetches the composite synchronizer
        // bean again.
        return args -> jobScheduler.scheduleRecurrently(cronProvider.get(), (JobLambda & Serializable) () -> this.compositeForeignSystemSynchronizer().synchronizeAll());
    }
}
