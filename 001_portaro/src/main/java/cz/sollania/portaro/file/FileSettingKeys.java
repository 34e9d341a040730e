package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import lombok.NonNull;

/**
 * Setting keys of file storage (section "file"): the blob directory and the clean-up of files.
 */
public class FileSettingKeys {

    public static final String SECTION_FILE = "file";

    public static final SettingKey<@NonNull Boolean> BLOB_DIR_ENABLED = new SettingKey<>(SECTION_FILE, "blobDirEnabled");
    public static final SettingKey<@NonNull String> BLOB_DIR = new SettingKey<>(SECTION_FILE, "blobDir");
    public static final SettingKey<@NonNull Boolean> PORTARO_BLOB_DIR_FILES_DIRECT_LOAD = new SettingKey<>(SECTION_FILE, "blobDirFilesDirectLoad");
    public static final SettingKey<@NullableNotBlank String> CLEAN_UP_FILES_LAST_PATH = new SettingKey<>(SECTION_FILE, "cleanUpFilesLastPath");
    public static final SettingKey<@NonNull Boolean> DELETE_FILES_FROM_TO_DELETE_ENABLED = new SettingKey<>(SECTION_FILE, "deleteFilesFromToDeleteEnabled");
    public static final SettingKey<@NonNull Boolean> RESTORE_FILES_FROM_TO_DELETE_ENABLED = new SettingKey<>(SECTION_FILE, "restoreFilesFromToDeleteEnabled");
    /** Thumbnails (and text) of files are made here instead of asking the appserver for them. */
    public static final SettingKey<@NonNull Boolean> THUMBNAIL_APPSERVER_OMIT_ENABLED = new SettingKey<>(SECTION_FILE, "thumbnailAppserverOmitEnabled");
}
