package cz.sollania.portaro.search.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.editor2.ValueEditor;

import lombok.NonNull;

/**
 * Gives the editor of a search form field by its datatype, for the current user and context.
 */
public interface SearchValueEditorLoader<CTX> {

    @NonNull
    ValueEditor<?, ?, ?> getSearchValueEditor(@NonNull UserAuthentication currentAuth, @NonNull CTX ctx, @NonNull ScalarDatatype datatype);
}
