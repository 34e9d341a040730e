package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Identified;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Custom value of a setting (row of ini_file), stored on a department and optionally on a fond.
 *
 * @param <T> type of value
 */
@Value
@AllArgsConstructor
public class CustomSetting<T> implements Identified<CustomSettingId> {

    @NonNull CustomSettingId id;
    @Nullable T value;
    @Nullable String note;
    /** Uuid of the stored row, null when not stored yet. */
    @Nullable UUID uuid;
    /** Why the value could not be used, null when it is fine. */
    @Nullable Text error;

    public CustomSetting(@NonNull CustomSettingId id, @Nullable T value, @Nullable String note, @Nullable UUID uuid) {
        this(id, value, note, uuid, null);
    }

    public boolean isOfType(@NonNull SettingTypeId typeId) {
        return id.getTypeId().equals(typeId);
    }

    public @Nullable Integer getDepartmentId() {
        return id.getDepartmentId();
    }

    public @Nullable Integer getFondId() {
        return id.getFondId();
    }

    public @Nullable Text getErrorText() {
        return error;
    }
}
