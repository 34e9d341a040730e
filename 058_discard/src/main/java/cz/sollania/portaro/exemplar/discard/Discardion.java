package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * One discardion (row of the discardions table): the discard number and the discard data an
 * exemplar points to by its discardion id.
 */
@Value
public class Discardion implements Identified<Long> {

    @NonNull
    Long id;

    String discardNumber;

    @Nullable
    String reason;

    @Nullable
    ReplacementWay replacementWay;

    @Nullable
    Double cost;

    @Nullable
    String consultationNumber;

}
