package cz.sollania.portaro.scheduler;

import com.github.kagkarlsson.scheduler.task.Task;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

/**
 * db-scheduler (its Spring Boot auto-configuration is off): the scheduler runs every {@link Task} bean and every task
 * registered in {@link #taskRegistrar()}, and starts once the application is ready.
 */
@Configuration
@RequiredArgsConstructor
public class SchedulingConfig {

    /** The autocommitting pool: the @Primary one doesn't commit what the scheduler's client stores (the queued items). */
    @NonNull @Qualifier("dataSource") private final DataSource dataSource;
    @NonNull private final ObjectProvider<Task<?>> taskBeans;

    @Bean
    public DynamicTaskRegistrar taskRegistrar() {
        return new DynamicTaskRegistrar();
    }

    @Bean
    public LazyScheduler lazyScheduler() {
        return new LazyScheduler(dataSource, () -> taskBeans.orderedStream().toList(), taskRegistrar());
    }

    @EventListener(ApplicationReadyEvent.class)
    public void startScheduler() {
        lazyScheduler().start();
    }
}
