/*
 * Declares the typed setting keys for Postgres backups, all in one section: a non-null enabled
 * flag, a nullable string key uziv, and a non-null flag for blobs.
 */
package cz.sollania.portaro.databasebackup;

import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public class DbBackupSettingKeys {

    /**
     * Every key below is built from this section name, so changing it moves all three keys
     * together.
     */
    public static final String SECTION_DATABASE_BACKUP_POSTGRES = "backup.postgres";

    public static final SettingKey<@NonNull Boolean> BACKUP_POSTGRES_ENABLED = new SettingKey<>(SECTION_DATABASE_BACKUP_POSTGRES, "enabled");

    public static final SettingKey<@Nullable String> BACKUP_POSTGRES_UZIV = new SettingKey<>(SECTION_DATABASE_BACKUP_POSTGRES, "uziv");

    public static final SettingKey<@NonNull Boolean> BACKUP_POSTGRES_BLOBS = new SettingKey<>(SECTION_DATABASE_BACKUP_POSTGRES, "blobs");

}
