/*
 * Contract for autocomplete static params: an optional remote data source URL and a setter that
 * returns a params object.
 */
package cz.sollania.portaro.form.editor2.autocomplete;

import java.util.Optional;

public interface AutocompleteValueEditorStaticParams {

    Optional<String> getRemoteDataSourceUrl();

    AutocompleteValueEditorStaticParams withRemoteDataSourceUrl(String remoteDataSourceUrl);

}
