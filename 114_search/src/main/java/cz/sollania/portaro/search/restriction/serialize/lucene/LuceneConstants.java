package cz.sollania.portaro.search.restriction.serialize.lucene;

import java.time.format.DateTimeFormatter;

public final class LuceneConstants {

    /**
     * Instant as indexed (local time, yyyyMMddHHmmss), see {@link InstantToLuceneValueConverter}.
     */
    public static final DateTimeFormatter OLD_INSTANT_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private LuceneConstants() {
    }
}
