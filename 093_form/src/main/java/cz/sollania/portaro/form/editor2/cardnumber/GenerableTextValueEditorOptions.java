/*
 * Holds the generable text editor's options, which consist only of a nullable map of request
 * parameters; withRequestParameters returns a new instance with another map.
 */
package cz.sollania.portaro.form.editor2.cardnumber;

import cz.sollania.portaro.form.editor2.ValueEditorOptions;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.With;

@Value
@With
@AllArgsConstructor
public class GenerableTextValueEditorOptions implements ValueEditorOptions {
    /**
     * Null means no parameters were set, and getRequestParameters then returns empty.
     */
    Map<String, Object> requestParameters;

    public static GenerableTextValueEditorOptions getEmptyOptions() {
        return new GenerableTextValueEditorOptions(null);
    }

    public Optional<Map<String, Object>> getRequestParameters() {
        return Optional.ofNullable(requestParameters);
    }
}
