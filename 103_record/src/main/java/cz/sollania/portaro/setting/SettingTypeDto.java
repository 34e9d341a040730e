package cz.sollania.portaro.setting;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.datatype.Datatype;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Definition of a setting (row of ini_keys): its id, description, default value and datatype.
 *
 * @param <T> type of the default value
 */
@Value
public class SettingTypeDto<T> implements Identified<SettingTypeId> {

    @NonNull SettingTypeId id;

    @Nullable String description;

    @Nullable T value;

    @NonNull Datatype datatype;
}
