/*
 * Fixed set of editor kinds, each carrying the string that getType returns to identify the kind.
 */
package cz.sollania.portaro.form.editor2;

public enum BasicValueEditorType implements ValueEditorType {

    TEXT("text"),
    NUMBER("number"),
    BOOLEAN("boolean"),
    HIDDEN("hidden"),
    HTML("html"),
    DATE("date"),
    SINGLE_ACCEPTABLE("single-acceptable"),
    MULTIPLE_ACCEPTABLE("multiple-acceptable"),
    YEAR("year"),
    AUTOCOMPLETE("autocomplete"),
    PASSWORD("password"),
    NUMBER_RANGE("number-range"),
    ACCEPTABLE_ROOT("acceptable-root"),
    SEARCH_OR_EDIT("search-or-edit"),
    RANGE("range"),
    LIST("list"),
    OBJECT("object"),
    GENERABLE_TEXT("generable-text"),
    TEXT_OR_SELECT("text-or-select"),
    TEXT_WITH_METADATA("text-with-metadata"),
    SCANNABLE_TEXT("scannable-text"),
    MARKDOWN("markdown"),
    DATE_RANGE("date-range"),
    PRICE("price")
    ;

    /**
     * Each constant's string is its name in lowercase with underscores turned into hyphens, for
     * example NUMBER_RANGE gives "number-range".
     */
    private final String type;


    BasicValueEditorType(String type) {
        this.type = type;
    }


    public String getType() {
        return this.type;
    }
}
