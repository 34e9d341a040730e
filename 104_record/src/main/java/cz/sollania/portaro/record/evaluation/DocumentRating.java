package cz.sollania.portaro.record.evaluation;

import cz.sollania.portaro.commons.object.Identified;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

/**
 * Hodnoceni zaznamu ctenari: pocet hodnoceni a jejich prumerna hodnota. Id
 * {@link SpringDbRatingLoaderAndSaver#DOCUMENT_RATING_IS_DEFAULT} znamena, ze hodnoceni jeste neni
 * ulozeno.
 */
@Value
public class DocumentRating implements Identified<Integer> {

    @NonNull Integer id;
    @NonNull UUID recordId;
    int count;
    double value;
    @NonNull Instant lastRatingDate;
}
