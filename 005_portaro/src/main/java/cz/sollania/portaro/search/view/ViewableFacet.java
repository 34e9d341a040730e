/*
 * Turns a search Facet into a labeled id built from the facet's id and text. It also keeps the
 * value editor used to enter that facet's value and hands it out through getEditor for
 * ValueEditorProvider.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.form.editor.ValueEditorProvider;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.search.lucene.Facet;

import java.io.Serializable;
import java.util.Objects;

import lombok.NonNull;

public class ViewableFacet extends LabeledId<String> implements ValueEditorProvider, Serializable {

    @NonNull
    private final ValueEditor<?, ?, ?> valueEditor;

    public ViewableFacet(@NonNull Facet facet, @NonNull ValueEditor<?, ?, ?> valueEditor) {
        super(facet.getId(), facet.getText());
        Objects.requireNonNull(facet, "facet is marked non-null but is null");
        Objects.requireNonNull(valueEditor, "valueEditor is marked non-null but is null");
        this.valueEditor = valueEditor;
    }

    public ValueEditor<?, ?, ?> getEditor() {
        return valueEditor;
    }

    @Override
    public String toString() {
        // Shows the id and the editor but not the label.
        return "ViewableFacet:[id=" + this.getId() + " editor=" + valueEditor + "]";
    }
}
