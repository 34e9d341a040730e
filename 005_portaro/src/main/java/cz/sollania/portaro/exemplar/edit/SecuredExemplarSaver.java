package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.security.SecurityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Checks before saving that the user may create exemplars in the exemplar's department (a new
 * exemplar, without id) or may edit the exemplar.
 */
@RequiredArgsConstructor
public class SecuredExemplarSaver implements Saver<EditedExemplar, Exemplar> {

    @NonNull private final Saver<EditedExemplar, Exemplar> target;
    @NonNull private final SecurityManager securityManager;

    @Override
    public @NonNull Exemplar save(@NonNull EditedExemplar exemplar) {
        if (exemplar.getId() == null) {
            securityManager.throwIfCannot(ExemplarSecurityActions.EXEMPLAR_CREATE_WITH_DEPARTMENT, exemplar.getCurrentAuth(), exemplar.getCtx(), exemplar.getDepartment());
        } else {
            securityManager.throwIfCannot(ExemplarSecurityActions.EXEMPLAR_EDIT, exemplar.getCurrentAuth(), exemplar.getCtx(), exemplar);
        }
        return target.save(exemplar);
    }
}
