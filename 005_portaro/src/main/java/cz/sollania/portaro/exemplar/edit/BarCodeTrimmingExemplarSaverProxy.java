package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Stores the bar code trimmed of surrounding white space and, when the bar code validator of the
 * save department accepts it, reduced to its core; a blank bar code is stored as none. The access
 * number and signature are stored trimmed too: the program reads them trimmed, while the uniqueness
 * check and the sequences' search for a free number match the stored value exactly.
 */
@RequiredArgsConstructor
public class BarCodeTrimmingExemplarSaverProxy implements Saver<EditedExemplar, Exemplar> {

    @NonNull private final Saver<EditedExemplar, Exemplar> target;
    @NonNull private final ContextualProvider<Department, BarCodeValidator> barCodeValidatorProvider;

    @Override
    public @NonNull Exemplar save(@NonNull EditedExemplar exemplar) {
        String barCode = exemplar.getBarCode();
        if (barCode != null) {
            barCode = barCode.strip();
            if (barCode.isEmpty()) {
                barCode = null;
            } else {
                BarCodeValidator validator = barCodeValidatorProvider.getOn(exemplar.getCtx());
                if (validator != null && validator.isValid(barCode)) {
                    barCode = validator.getCore(barCode);
                }
            }
            exemplar.setBarCode(barCode);
        }
        if (exemplar.getAccessNumber() != null) {
            exemplar.setAccessNumber(exemplar.getAccessNumber().strip());
        }
        if (exemplar.getSignature() != null) {
            exemplar.setSignature(exemplar.getSignature().strip());
        }
        return target.save(exemplar);
    }
}
