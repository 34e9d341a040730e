package cz.sollania.portaro.form.editor2.markdown;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Optional;

import lombok.Value;
import lombok.With;

/**
 * Null fields mean unset; getEmptyOptions leaves all null.
 */
@Value
@With
public class MarkdownValueEditorOptions implements ValueEditorOptions {

    /**
     * Radkovy (inline) rezim editoru, napr. v bunce tabulky.
     */
    Boolean inline;

    public static MarkdownValueEditorOptions getEmptyOptions() {
        return new MarkdownValueEditorOptions(null);
    }

    public Optional<Boolean> getInline() {
        return Optional.ofNullable(inline);
    }
}
