/*
 * Creates a localization from a create command. The command's per-language texts are first reduced
 * by the translations mapper to the languages enabled on the command's current department. The
 * localization of the code is then saved on the command's target department inside a transaction.
 * The mapping runs before the transaction opens, so only the save runs inside it.
 */
package cz.sollania.portaro.localization;

import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Creates the localization of the code on the department with the texts of the enabled languages.
 */
@RequiredArgsConstructor
public class LocalizationCreator {

    @NonNull private final Saver<Localization, Localization> localizationSaver;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final LocalizationTranslationsMapper localizationTranslationsMapper;

    public Localization create(@NonNull LocalizationCreateCommand command) {
        var translations = localizationTranslationsMapper.map(new TransaltionsMapCommand(
                command.currentDepartment(),
                command.cs(),
                command.en(),
                command.de(),
                command.fr(),
                command.sk(),
                command.pl(),
                command.bg()
        ));
        // The department stored is command.department(). It need not be the current department
        // whose enabled languages chose the texts.
        return transactionTemplate.execute(_ -> localizationSaver.save(new Localization(command.code(), command.department(), translations)));
    }
}
