package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.edit.request.EditorAccountEditationRequest;

/**
 * Supplies the starting value for each new editor-account entry added in the form: an empty request.
 */
public class EditorAccountSubEditorPrototypeProvider implements ContextualProvider<Department, EditorAccountEditationRequest> {

    @Override
    public EditorAccountEditationRequest getOn(Department department) throws ItemNotFoundException {
        return EditorAccountEditationRequest.ofEmpty();
    }
}
