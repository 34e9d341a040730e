package cz.sollania.portaro.localization;

import lombok.NonNull;

/**
 * Deletes the translations of the code on the department.
 */
public record LocalizationDeleteCommand(@NonNull String code, @NonNull Integer departmentId) {
}
