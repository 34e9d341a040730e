/*
 * Sets up scheduling: a 20-thread Spring task scheduler, ShedLock locks stored in a database
 * table, aspects for logging and trace ids, and a JobRunr background job server whose job objects
 * come from the Spring bean factory. JobRunr stores jobs in memory, so queued jobs are lost on
 * restart. Its dashboard runs as a separate web server on a fixed local port. A command-line
 * runner starts it after startup, and a proxying controller exposes it under the jobs path.
 * Because the class is a proxied @Configuration, calls between @Bean methods return the shared
 * singletons instead of new objects.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.config.web.ProxiedJobRunrDashboardWebServer;
import cz.sollania.portaro.logging.ExecutionTimeLoggingAspect;
import cz.sollania.portaro.logging.LoggingAspect;
import cz.sollania.portaro.logging.TraceIdAddingCronAspect;
import cz.sollania.portaro.logging.TraceIdRepository;
import cz.sollania.portaro.web.NoServletPathEmulatingServletWrappingController;
import cz.sollania.portaro.web.proxy.UrlEncodedFormParametersCorrectingProxyServlet;

import java.beans.ConstructorProperties;
import java.util.Properties;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.javacrumbs.shedlock.core.LockProvider;
import net.javacrumbs.shedlock.provider.jdbctemplate.JdbcTemplateLockProvider;
import net.javacrumbs.shedlock.spring.annotation.EnableSchedulerLock;

import org.jobrunr.configuration.JobRunr;
import org.jobrunr.configuration.JobRunrConfiguration;
import org.jobrunr.scheduling.JobRequestScheduler;
import org.jobrunr.scheduling.JobScheduler;
import org.jobrunr.storage.InMemoryStorageProvider;
import org.jobrunr.utils.mapper.jackson.JacksonJsonMapper;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.web.servlet.mvc.ServletWrappingController;

/**
 * Locked scheduled tasks hold their lock for at most 120 seconds (PT120S) unless a task sets its
 * own limit.
 */
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"dataSource", "traceIdRepository", "applicationContext"})))
@EnableScheduling
@EnableSchedulerLock(defaultLockAtMostFor = "PT120S")
@Configuration
@Slf4j
public class SchedulingConfig implements SchedulingConfigurer {

	// The dashboard server listens on this port, and the proxy target URI is built from the same
	// constant, so the two stay in step.
	public static final int JOBRUNR_DASHBOARD_PORT = 6010;
	public static final String JOBRUNR_DASHBOARD_PROXY_SERVLET_PATH = "/jobs";

	@NonNull
	private final DataSource dataSource;
	@NonNull
	private final TraceIdRepository traceIdRepository;
	// Serves as JobRunr's job activator, so job classes are obtained as Spring beans.
	@NonNull
	private final BeanFactory applicationContext;


	@Bean
	public LoggingAspect loggingCronAspect(){
		return new LoggingAspect();
	}

	@Bean
	public ExecutionTimeLoggingAspect executionTimeLoggingAspect(){
		return new ExecutionTimeLoggingAspect();
	}

	@Bean
	public TraceIdAddingCronAspect traceIdAddingCronAspect() {
		return new TraceIdAddingCronAspect(traceIdRepository);
	}

	@Bean
	public TaskScheduler taskScheduler(){
		ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
		// Spring's default pool size is one thread, which would make scheduled tasks wait for each
		// other.
		taskScheduler.setPoolSize(20);
		return taskScheduler;
	}
	@Override
	public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
		// This call returns the singleton bean, not a second pool.
		taskRegistrar.setTaskScheduler(taskScheduler());
	}
	@Bean
	public LockProvider lockProvider(){
		// Each lock is a row in the scheduling_shedlock table, so instances sharing this database
		// run a locked task on only one instance at a time.
		return new JdbcTemplateLockProvider(dataSource, "scheduling_shedlock");
	}

	@Bean
	public JobRunrConfiguration.JobRunrConfigurationResult jobRunrInit() {
		return JobRunr.configure()
						.useJobActivator(applicationContext::getBean)
						.useStorageProvider(jobRunrStorageProvider())
						.useBackgroundJobServer()
						.initialize();
	}

	@Bean
	public InMemoryStorageProvider jobRunrStorageProvider(){
		return new InMemoryStorageProvider();
	}

	@Bean
	public JobScheduler jobScheduler(){
		// Here and in the next bean, jobRunrInit() returns the one cached result, so JobRunr is
		// initialized only once.
		return jobRunrInit().getJobScheduler();
	}

	@Bean
	public JobRequestScheduler jobRequestScheduler(){
		return jobRunrInit().getJobRequestScheduler();
	}

	@Bean(destroyMethod = "stop")
	public ProxiedJobRunrDashboardWebServer jobRunrDashboardWebServer(){
		// Reads the same storage as the job server, which is how the dashboard sees its jobs.
		return new ProxiedJobRunrDashboardWebServer(
				jobRunrStorageProvider(),
				new JacksonJsonMapper(),
				JOBRUNR_DASHBOARD_PORT
		);
	}

	@Bean
	public ServletWrappingController jobRunrDashboardProxyController(){
		log.debug("Enabling jobrunr dashboard reverse-proxy");
		ServletWrappingController bean = new NoServletPathEmulatingServletWrappingController(UrlEncodedFormParametersCorrectingProxyServlet.class, JOBRUNR_DASHBOARD_PROXY_SERVLET_PATH)
				.withMatchAllPatternInServletMapping();
		Properties initParameters = new Properties();
		initParameters.setProperty("targetUri", "http://localhost:%d".formatted(JOBRUNR_DASHBOARD_PORT));
		bean.setInitParameters(initParameters);
		return bean;
	}

	@Bean
	public CommandLineRunner jobRunrDashboardWebServerRunner(){
		return args -> {
			try {
				// A start failure is only logged, so the application keeps running without the
				// dashboard.
				jobRunrDashboardWebServer().start();
			}
			catch(Exception e){
				log.error("Cannot start JobRunr dashboard", e);
			}
		};
	}


}
