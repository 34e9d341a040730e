package cz.sollania.portaro.localization;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.Optional;

import lombok.NonNull;

/**
 * Loads localizations (rows of table lokalizace).
 */
public interface LocalizationLoader extends AllValuesProvider<Localization> {

    /**
     * Localization of the code defined exactly on the department (no inheritance from parents).
     */
    Optional<Localization> findByCodeAndDepartmentId(@NonNull String code, @NonNull Integer departmentId);
}
