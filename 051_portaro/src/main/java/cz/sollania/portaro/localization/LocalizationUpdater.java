package cz.sollania.portaro.localization;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Changes texts of the localization of the code on the department (creating the department's own
 * localization when it has none yet); languages not in the command keep their text.
 */
@RequiredArgsConstructor
public class LocalizationUpdater {

    @NonNull private final Saver<Localization, Localization> localizationSaver;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final LocalizationLoader localizationLoader;

    public Localization update(@NonNull LocalizationUpdateCommand command) {
        return transactionTemplate.execute(_ -> {
            // a start row (without department) is listed as the root's, so its texts are kept like those of the root's own row
            Localization existing = localizationLoader.findListedByCodeAndDepartmentId(command.code(), command.department().getId())
                    .orElseGet(() -> new Localization(command.code(), command.department(), Map.of()));
            Map<Locale, String> translations = new LinkedHashMap<>(existing.translations());
            translations.putAll(command.translations());
            return localizationSaver.save(new Localization(existing.code(), existing.department(), translations));
        });
    }
}
