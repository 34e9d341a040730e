/*
 * Records the supplier's acceptance of the active provision: an optional accept condition is
 * localized, then the accept date and the condition text are written and the seeking is saved. The
 * text is fixed when accepted, in the locale resolved for the command's department, and stored as
 * a plain string.
 */
package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.ill.Seeking;

import java.time.Instant;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Dodavatel přijímá aktivní dodávku: zapíše se datum přijetí a případná podmínka (lokalizovaným
 * textem), kterou pak musí přijmout žadatel.
 */
@RequiredArgsConstructor
public class SeekingActiveProvisionAcceptor implements Consumer<@NonNull SeekingActiveProvisionAcceptCommand> {

    @NonNull private final Saver<Seeking, Seeking> seekingSaver;
    @NonNull private final ContextualLocaleLocalizer<Department> localizer;

    @Override
    public void accept(@NonNull SeekingActiveProvisionAcceptCommand command) {
        // With no condition the stored text is null, which clears any condition text the provision
        // held before.
        String conditionText = command.acceptCondition() == null ? null : localizer.localize(command.acceptCondition().text(), command.ctx());
        command.seeking().touchActiveProvision(provision -> provision
                .withProviderAcceptDate(Instant.now())
                .withProviderAcceptCondition(conditionText));
        // Saving rewrites the mvs row and all provision rows, so the changed active provision
        // reaches the database only through this call.
        seekingSaver.save(command.seeking());
    }
}
