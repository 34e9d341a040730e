/*
 * Immutable static params holding one nullable URL. The Lombok wither satisfies the interface's
 * withRemoteDataSourceUrl and returns a new instance unless the value is unchanged.
 */
package cz.sollania.portaro.form.editor2.autocomplete;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.experimental.Wither;

import static java.util.Optional.ofNullable;

@AllArgsConstructor
@Wither
@Value
public class DefaultAutocompleteValueEditorStaticParams implements AutocompleteValueEditorStaticParams {

    String remoteDataSourceUrl;

    /**
     * No URL is set. The editor starts from this when its options have no params yet.
     */
    public static DefaultAutocompleteValueEditorStaticParams getEmptyParams() {
        return new DefaultAutocompleteValueEditorStaticParams(null);
    }

    @Override
    public Optional<String> getRemoteDataSourceUrl() {
        return ofNullable(remoteDataSourceUrl);
    }

}
