/*
 * Builds the record value editor for a fond by first taking the editor from the wrapped standard
 * factory. Only when the fond is marked as a source-document fond does it widen that editor's
 * search to this fond together with every fond the enabled-document provider returns.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.form.editor2.record.RecordValueEditor;
import cz.sollania.portaro.form.editor2.record.RecordValueEditorOptions;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParams;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SourceRecordSupportingRecordEditorFactory implements Function<@NonNull Fond, @NonNull RecordValueEditor> {

    @NonNull
    private final Function<Fond, RecordValueEditor> standardRecordEditorFactory;

    /**
     * Supplies the document fonds that are added to the search scope of source-document fonds. It
     * is queried on every apply call, not cached.
     */
    @NonNull
    private final AllValuesProvider<Fond> enabledDocumentFondsProvider;

    @Override
    public RecordValueEditor apply(@NonNull Fond fond) {

        // The standard editor is built first because both branches return it or a variant of it.
        RecordValueEditor standardEditor = standardRecordEditorFactory.apply(fond);

        if (!fond.isForSourceDocument()) {
            // Pokud se nejedna o fond zdrojoveho dokumentu, vratime "klasicky" editor
            return standardEditor;
        }

        // Jedna se o fond zdrojoveho dokumentu, vyhledavat se bude v tomto fondu a v povolenych dokumentovych fondech
        final List<Fond> fonds = fond.createThisAndGivenFondsList(enabledDocumentFondsProvider.getAll());
        // getOptions is optional. When it is absent, the empty options supply the base search
        // params, so any existing search settings are kept and only the kind and the root fonds
        // are overridden.
        final StaticSearchParams standardEditorSearchParams = standardEditor.getOptions()
                .orElseGet(RecordValueEditorOptions::getEmptyOptions)
                .searchParams();
        return standardEditor
                .withSearchParams(standardEditorSearchParams
                        .withKind("record")
                        .withRootFond(fonds)
                );

    }
}
