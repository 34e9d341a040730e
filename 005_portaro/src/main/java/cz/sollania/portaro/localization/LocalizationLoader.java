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

    /**
     * Localization of the code listed on the department: its own, else the one {@link #getAll()} lists on it (a start
     * row, without department, is listed as the root's).
     */
    default Optional<Localization> findListedByCodeAndDepartmentId(@NonNull String code, @NonNull Integer departmentId) {
        return findByCodeAndDepartmentId(code, departmentId)
                .or(() -> getAll().stream().filter(localization -> localization.code().equals(code) && localization.department().getId().equals(departmentId)).findFirst());
    }
}
