/*
 * Produces the default record value editor for a fond: a search-selection search of kind record
 * limited to that single fond. Its create and edit parameters are both of type authority and refer
 * to the same fond.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.form.editor2.record.RecordCreateParams;
import cz.sollania.portaro.form.editor2.record.RecordValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParams;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public class StandardRecordEditorFactory implements Function<@NonNull Fond, @NonNull RecordValueEditor> {
    @Override
    public RecordValueEditor apply(@NonNull Fond fond) {
        return RecordValueEditor.getEmptyEditor()
                .withSearchParams(StaticSearchParams.createEmpty()
                        .withType("search-selection")
                        .withKind("record")
                        .withRootFond(List.of(fond))
                )
                .withCreateParams(new RecordCreateParams("authority", fond, fond, null))
                .withEditParams(new RecordCreateParams("authority", fond, fond, null));
    }
}
