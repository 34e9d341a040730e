package cz.sollania.portaro.localization;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Deletes the localization of the code defined on the department; fails when the department has
 * no own localization of the code.
 */
@RequiredArgsConstructor
public class LocalizationDeleter implements Deleter<LocalizationDeleteCommand> {

    @NonNull private final Deleter<Localization> localizationDeleter;
    @NonNull private final LocalizationLoader localizationLoader;
    @NonNull private final TransactionTemplate transactionTemplate;

    @Override
    public void delete(LocalizationDeleteCommand command) {
        transactionTemplate.executeWithoutResult(_ -> {
            Localization localization = localizationLoader.findByCodeAndDepartmentId(command.code(), command.departmentId())
                    .orElseThrow(() -> new ItemNotFoundException(Localization.class, command.code() + "/" + command.departmentId()));
            localizationDeleter.delete(localization);
        });
    }
}
