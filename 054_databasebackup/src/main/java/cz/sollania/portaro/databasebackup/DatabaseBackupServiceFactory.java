/*
 * Builds DatabaseBackupServiceImpl instances, wiring a named dump starter to root-level settings
 * and shared collaborators. The enabled and blob-backup flags are passed as providers, so each run
 * reads the current settings. Blob backup combines the blob-backup setting with the two
 * blob-directory settings through AndBooleanProvider.
 */
package cz.sollania.portaro.databasebackup;

import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.AndBooleanProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.file.FileSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DatabaseBackupServiceFactory {

	private final @NonNull BackupConfig.DbBackupGateway backupGateway;
	private final @NonNull DatabaseProperties databaseProperties;
	private final @NonNull Provider<@NonNull String> rootSerialCodeProvider;
	private final @NonNull SettingLoader settingLoader;
	private final @NonNull Provider<LocalFilesystemService.@NonNull BlobDir> blobDirProvider;
	private final @NonNull DbBackupHealthIndicator databaseBackupHealthIndicator;

	public DatabaseBackupService create(@NonNull String dbBackupServiceName, @NonNull DbDumperStarter dbDumperStarter) {
		return new DatabaseBackupServiceImpl(
				dbBackupServiceName,
				dbDumperStarter,
				settingLoader.getOnRootProvider(DbBackupSettingKeys.BACKUP_POSTGRES_ENABLED),
				AndBooleanProvider.of(
						settingLoader.getOnRootProvider(DbBackupSettingKeys.BACKUP_POSTGRES_BLOBS),
						settingLoader.getOnRootProvider(FileSettingKeys.BLOB_DIR_ENABLED),
						settingLoader.getOnRootProvider(FileSettingKeys.PORTARO_BLOB_DIR_FILES_DIRECT_LOAD)
				),
				blobDirProvider,
				backupGateway,
				rootSerialCodeProvider,
				manifestProvider(),
				databaseBackupHealthIndicator
		);
	}

	private Provider<@NonNull String> manifestProvider() {
		// The formatter uses the JVM default zone. The lambda formats Instant.now() on each get,
		// so each manifest records the time of its own run, along with the serial code and
		// database URL. The closing quotes sit on the last text line, so the text has no trailing
		// newline.
		DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
		return Provider.of(() ->
				"""
				revize_formatu_zalohy: 1
				datum: %s
				licencni_cislo: %s
				db_url: %s"""
						.formatted(
								dateFormatter.format(Instant.now()),
								rootSerialCodeProvider.get(),
								databaseProperties.getUrl()
						)
		);
	}
}
