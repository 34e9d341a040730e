/*
 * Names specialised editor types that reuse a basic editor, each with its JSON type string and the
 * BasicValueEditorType it stands for. aliasEditor reads a ValueEditorAlias annotation from a form
 * field. When one is found, aliasOrThrow retypes the editor after checking that its current type
 * is the one the alias is built on.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@Getter
@RequiredArgsConstructor
public enum ValueEditorAliasType implements ValueEditorType {

    VELOCITY_TEMPLATE("velocity-template", BasicValueEditorType.TEXT),
    RECORD("record", BasicValueEditorType.SEARCH_OR_EDIT),
    SMART_LIST("smart-list", BasicValueEditorType.LIST),
    RICH_RECORD("rich-record", BasicValueEditorType.SEARCH_OR_EDIT),
    USER("user", BasicValueEditorType.SEARCH_OR_EDIT),
    FIELD7("field7", BasicValueEditorType.SEARCH_OR_EDIT),
    FIELD8("field8", BasicValueEditorType.SEARCH_OR_EDIT),
    AUTHORITY_FIELD8("authority-field8", BasicValueEditorType.SEARCH_OR_EDIT),
    RECORD_SEARCH("record-search", BasicValueEditorType.SEARCH_OR_EDIT),
    INLINE_RECORD_SEARCH("inline-record-search", BasicValueEditorType.SEARCH_OR_EDIT),
    SIGNATURE("signature", BasicValueEditorType.TEXT_OR_SELECT),
    ACCESS_NUMBER("access-number", BasicValueEditorType.TEXT_OR_SELECT),
    SEARCH_TEXT("search-text", BasicValueEditorType.TEXT_WITH_METADATA);

    /**
     * Serializes an alias as its type string, e.g. RECORD becomes "record".
     */
    public static final Converter<ValueEditorAliasType, String> TO_JSON_CONVERTER = source -> source.type;

    private final String type;
    private final BasicValueEditorType aliasedEditor;

    public static <EDITOR extends ValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, EDITOR>>
    EDITOR aliasEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation, EDITOR editor) {

        // The type-annotation search is included only when searchInTypeAnnotation is true; with no
        // annotation the editor is returned as is.
        var valueEditorAlias = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName,
                ValueEditorAlias.class, searchInTypeAnnotation);
        var valueEditorAliasType = valueEditorAlias.map(ValueEditorAlias::value);

        if (valueEditorAliasType.isPresent()) {
            return aliasOrThrow(editor, valueEditorAliasType.get());
        }
        return editor;
    }

    public static <EDITOR extends ValueEditor<?, ?, EDITOR>>
    EDITOR aliasOrThrow(EDITOR valueEditor, ValueEditorAliasType aliasType) {
        // The type must match exactly: a SEARCH_OR_EDIT editor aliased as USER becomes type USER,
        // and a TEXT editor aliased as RECORD throws. An editor that is already aliased also
        // throws on a second alias, because its type is no longer a basic one.
        if (valueEditor.getType() != aliasType.getAliasedEditor()) {
            throw new RuntimeException("Cannot alias " + valueEditor.getType() + " as " + aliasType);
        }
        return valueEditor.withType(aliasType);
    }
}
