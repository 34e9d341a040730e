package cz.sollania.portaro.localization;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Deletes the localization of the code defined on the department; fails when the department has
 * no localization of the code listed on it (a start row is listed as the root's).
 */
@RequiredArgsConstructor
public class LocalizationDeleter implements Deleter<LocalizationDeleteCommand> {

    @NonNull private final Deleter<Localization> localizationDeleter;
    @NonNull private final LocalizationLoader localizationLoader;
    @NonNull private final TransactionTemplate transactionTemplate;

    @Override
    public void delete(LocalizationDeleteCommand command) {
        transactionTemplate.executeWithoutResult(_ -> {
            // a start row (without department) is listed as the root's, as the updater keeps it; it has no own row to delete, the start text stays
            Localization localization = localizationLoader.findListedByCodeAndDepartmentId(command.code(), command.departmentId())
                    .orElseThrow(() -> new ItemNotFoundException(Localization.class, command.code() + "/" + command.departmentId()));
            localizationDeleter.delete(localization);
        });
    }
}
