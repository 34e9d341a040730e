/*
 * Builds record-picking value editors for scalar datatypes whose name starts with "RECORD_". The
 * rest of the name is read as an integer fond id and converted to a Fond, which is passed to the
 * editor factory chosen by one of the two static creators. The standard factory limits search,
 * creation and editing to authority records of that single fond. The source-record variant starts
 * from that editor and, for fonds flagged for source documents, widens the search to document
 * records and to every document fond. Datatypes without the prefix get an empty Optional.
 */
package cz.sollania.portaro.core.editor;

import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeResolver;
import cz.sollania.portaro.form.editor2.record.RecordCreateParams;
import cz.sollania.portaro.form.editor2.record.RecordValueEditor;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CoreSearchParams;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@Slf4j
public class RecordValueEditorByDatatypeResolver implements ValueEditorByDatatypeResolver<RecordValueEditor> {

    @NonNull
    private final Converter<@NonNull String, @NonNull Fond> stringToFondConverter;
    @NonNull
    private final Function<@NonNull Fond, @NonNull RecordValueEditor> editorFactory;

    //conveniences

    public static RecordValueEditorByDatatypeResolver createWithStandardBehaviour(@NonNull ByIdLoadable<Fond, Integer> fondLoader) {
        return new RecordValueEditorByDatatypeResolver(StringToIntegerToAnyConverter.strict(new IdToObjectConverter<>(fondLoader)), createStandardEditorFactory());
    }

    /**
     * Takes a Codebook rather than a ByIdLoadable because the editor factory it builds calls
     * getAll on it.
     */
    public static RecordValueEditorByDatatypeResolver createWithSourceRecordSupportingBehaviour(@NonNull Codebook<Fond, Integer> fondLoader) {
        return new RecordValueEditorByDatatypeResolver(StringToIntegerToAnyConverter.strict(new IdToObjectConverter<>(fondLoader)), createSourceRecordSupportingEditorFactory(fondLoader));
    }

    //actual logic

    @Override
    public Optional<RecordValueEditor> getEditor(@NonNull ScalarDatatype scalarDatatype) {
        String scalarDatatypeName = scalarDatatype.getName();
        // For example, "RECORD_31" gives "31", while a name without the prefix gives an empty
        // value, so the method returns an empty Optional.
        Optional<String> fondIdString = StringUtil.removePrefixOpt(scalarDatatypeName, "RECORD_");
        if (fondIdString.isPresent()) {
            // A prefixed name whose fond id cannot be resolved fails here with an exception
            // instead of returning an empty Optional.
            Fond fond = Objects.requireNonNull(stringToFondConverter.convert(fondIdString.get()));
            return Optional.of(editorFactory.apply(fond));
        }
        return Optional.empty();
    }

    private static Function<Fond, RecordValueEditor> createStandardEditorFactory() {
        // The create and edit params both point at the same fond, so records created from the
        // picker land in the fond being searched.
        return fond -> RecordValueEditor.getEmptyEditor()
                .withSearchParam(CoreSearchParams.TYPE, "search-selection")
                .withSearchParam(CoreSearchParams.KIND, List.of("authority"))
                .withSearchParam(RecordConstants.SearchParams.FOND, List.of(fond))
                .withCreateParams(new RecordCreateParams("authority", fond, null))
                .withEditParams(new RecordCreateParams("authority", fond, null))
                ;
    }

    private static Function<Fond, RecordValueEditor> createSourceRecordSupportingEditorFactory(@NonNull Codebook<Fond, Integer> fondLoader) {
        return fond -> {
            // Starts from the standard editor so the create and edit params stay bound to this
            // fond even when the search is widened.
            RecordValueEditor standardEditor = createStandardEditorFactory().apply(fond);
            if (!fond.isForSourceDocument()) {
                return standardEditor;
            }
            // The fond list is loaded from the codebook on every call for a source-document fond.
            List<Fond> documentFonds = ListUtil.filter(fondLoader.getAll(), Fond::isOfDocument);
            // The given fond goes first, followed by the document fonds: fond 5 with document
            // fonds [2, 3] gives [5, 2, 3].
            List<Fond> fonds = ListUtil.createNewListPrepending(fond, documentFonds);
            return standardEditor
                    .withSearchParam(CoreSearchParams.KIND, List.of("document", "authority"))
                    .withSearchParam(RecordConstants.SearchParams.FOND, fonds)
                    ;
        };
    }

}
