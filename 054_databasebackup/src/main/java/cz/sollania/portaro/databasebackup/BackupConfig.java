/*
 * Sets up a daily database backup that streams a zip file to a remote server over SFTP. The
 * scheduled task asks dbBackupService for the service to use. For PostgreSQL, that service is
 * built by the factory around the messaging gateway. The gateway puts the stream and its filename
 * on "backupSftpChannel", and the outbound flow uploads it through the shared SFTP session
 * factory. Calls between @Bean methods here go through the Spring configuration proxy, so each
 * call returns the one shared bean, not a new instance.
 */
package cz.sollania.portaro.databasebackup;

import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.setting.SettingLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.sshd.sftp.client.SftpClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.integration.annotation.Gateway;
import org.springframework.integration.annotation.IntegrationComponentScan;
import org.springframework.integration.annotation.MessagingGateway;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.file.FileHeaders;
import org.springframework.integration.file.remote.session.SessionFactory;
import org.springframework.integration.file.support.FileExistsMode;
import org.springframework.integration.sftp.dsl.Sftp;
import org.springframework.integration.sftp.session.DefaultSftpSessionFactory;
import org.springframework.messaging.handler.annotation.Header;

@Slf4j
@Configuration
@IntegrationComponentScan
@RequiredArgsConstructor
public class BackupConfig {

	/**
	 * Private key text from configuration, read as US-ASCII bytes and passed to the session
	 * factory as an in-memory resource.
	 */
	@Value("${database.backup.target.key}")
	private String clientKey;

	@Value("${database.backup.target.host}")
	private String targetHost;

	@Value("${database.backup.target.user}")
	private String targetHostUser;

	/**
	 * Holds the known-hosts content itself, not a file path, and is wrapped as an in-memory
	 * resource.
	 */
	@Value("${database.backup.target.knownHosts}")
	private String knownHosts;


	private final @NonNull ConfigurableApplicationContext context;
	private final @NonNull DatabaseProperties databaseProperties;
	private final @NonNull Provider<@NonNull String> rootSerialCodeProvider;
	private final @NonNull SettingLoader settingLoader;
	private final @NonNull Provider<LocalFilesystemService.@NonNull BlobDir> blobDirProvider;


	@Bean
	public SessionFactory<SftpClient.DirEntry> backupSftpSessionFactory() {
		Resource privateKey = new ByteArrayResource(clientKey.getBytes(StandardCharsets.US_ASCII));
		Resource knownHostsResource = new ByteArrayResource(knownHosts.getBytes(StandardCharsets.UTF_8));
		// true makes the session shared, so uploads reuse one SSH connection; host, user and port
		// 22 are fixed at startup.
		DefaultSftpSessionFactory factory = new DefaultSftpSessionFactory(true);
		factory.setHost(targetHost);
		factory.setPort(22);
		factory.setUser(targetHostUser);
		factory.setPrivateKey(privateKey);
		factory.setKnownHostsResource(knownHostsResource);
		return factory;
	}

	@Bean
	public IntegrationFlow backupSftpOutboundFlow() {
		// Remote directory name from a root setting: a null value throws, and a value with any
		// character other than a letter, digit, underscore or space counts as invalid, so "Main
		// Lib" passes but "a/b" does not.
		var uzivDirectoryProvider = settingLoader.getOnRootProvider(DbBackupSettingKeys.BACKUP_POSTGRES_UZIV)
				.throwingWhenNull()
				.invalidWhen(uziv -> !uziv.matches("[\\w ]+"));
		var targetServerPathProvider = Provider.of(() -> "/" + uzivDirectoryProvider.get());
		// The remoteDirectory lambda is evaluated per message, so a changed setting applies to the
		// next upload; files go up under a temporary name, a missing directory is created, and a
		// file of the same name is replaced.
		return IntegrationFlow.from("backupSftpChannel")
				.handle(Sftp.outboundAdapter(backupSftpSessionFactory(), FileExistsMode.REPLACE)
						.useTemporaryFileName(true)
						.autoCreateDirectory(true)
						.remoteDirectory(message -> targetServerPathProvider.get()))
				.get();
	}

	@Bean
	public DatabaseBackupServiceFactory backupServiceFactory() {
		// The gateway is looked up from the context because its implementation is generated by the
		// integration component scan, not declared as a bean here.
		var bean = context.getBean(DbBackupGateway.class);
		return new DatabaseBackupServiceFactory(bean, databaseProperties, rootSerialCodeProvider, settingLoader, blobDirProvider, databaseBackupHealthIndicator());
	}

	@Bean
	public DatabaseBackupService dbBackupService() {
		// Only "postgresql" gets a real service; any other type still yields a bean so the scheduled
		// task can run and skip.
		if (databaseProperties.getType().equals("postgresql")) {
			return postgresBackupService();
		} else {
			return new UnsupportedDatabaseBackupService(databaseProperties.getType());
		}
	}

	@Bean
	public DatabaseBackupService postgresBackupService() {
		return backupServiceFactory().create("Postgres backup", () -> PostgresDbDumper.start(databaseProperties));
	}

	@Bean
	public DbBackupHealthIndicator databaseBackupHealthIndicator() {
		return DbBackupHealthIndicator.initiallyUnknown();
	}

	@Bean
	public Task<Void> dbBackupTask() {
		// Runs once a day at 05:20 in the zone from CoreConstants; the task name identifies it to
		// the scheduler.
		return Tasks.recurring("backup-db-task", Schedules.daily(CoreConstants.CZECH_TIME_ZONE_ID, LocalTime.parse("05:20:00")))
				.execute((instance, context) -> {
					// Goes through the configuration proxy, so every run uses the same service and
					// health indicator.
					DatabaseBackupService backupService = dbBackupService();
					if (!backupService.isEnabled()) {
						log.debug("{} service is not enabled, skipping this run", backupService.backupServiceName());
						return;
					}
					try {
						backupService.runBackup();
					} catch (IOException e) {
						// Wrapped so the scheduler sees the run as failed; runBackup has already
						// updated the health indicator.
						throw new RuntimeException(e);
					}
				});
	}

	/**
	 * The stream becomes the message payload and the filename goes into the FILENAME header, which
	 * the SFTP adapter uses as the remote file name.
	 */
	@MessagingGateway
	public static interface DbBackupGateway {

		@Gateway(requestChannel = "backupSftpChannel")
		void sendToPrimaryBackupServer(InputStream zosq, @Header(FileHeaders.FILENAME) String filename);
	}
}
