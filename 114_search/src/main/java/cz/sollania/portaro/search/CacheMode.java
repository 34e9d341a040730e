package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * How long a search result may be taken from cache; the id string is the value looked up through
 * CODEBOOK.
 */
@AllArgsConstructor
@Getter
public enum CacheMode implements Identified<String> {

    /** always searched again */
    NONE("none"),
    /** cached for a long time (results change rarely) */
    LONGTERM("longterm");

    public static final Codebook<CacheMode, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final String id;
}
