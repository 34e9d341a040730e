package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.exemplar.Exemplar;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Refuses to save an exemplar whose access number, signature or bar code is already used by
 * another exemplar (as the exemplar validator judges it).
 */
@RequiredArgsConstructor
public class UniqueIdentifiersCheckingExemplarSaver implements Saver<EditedExemplar, Exemplar> {

    @NonNull private final Saver<EditedExemplar, Exemplar> target;
    @NonNull private final ExemplarValidator exemplarValidator;

    @Override
    public @NonNull Exemplar save(@NonNull EditedExemplar exemplar) {
        check(exemplar, ExemplarValidator.ACCESS_NUMBER, exemplar.getAccessNumber());
        check(exemplar, ExemplarValidator.SIGNATURE, exemplar.getSignature());
        check(exemplar, ExemplarValidator.BAR_CODE, exemplar.getBarCode());
        return target.save(exemplar);
    }

    private void check(EditedExemplar exemplar, String property, String value) {
        if (!exemplarValidator.isUnique(exemplar, property, value, exemplar.getCtx())) {
            throw new IllegalStateException("Exemplar %s '%s' is already used by another exemplar".formatted(property, value));
        }
    }
}
