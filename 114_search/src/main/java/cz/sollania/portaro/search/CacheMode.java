package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.time.Duration;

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
    NONE("none", Duration.ZERO),
    /** cached for a long time (results change rarely) */
    LONGTERM("longterm", Duration.ofHours(24));

    public static final Codebook<CacheMode, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull
    private final String id;

    /** how long a result stays in cache */
    @NonNull
    private final Duration duration;
}
