package cz.sollania.portaro.search.intent;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.intent.Intent;
import cz.sollania.portaro.search.SearchParams;

import lombok.NonNull;

/**
 * Offer to repeat the search with modified params (e.g. in another datasource), labeled by text.
 */
public record ModifySearchParamsIntent(@NonNull SearchParams params, @NonNull Text text) implements Intent {

    private static final String TYPE = "modify-search-params";

    @Override
    @NonNull
    public String type() {
        return TYPE;
    }
}
