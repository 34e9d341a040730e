package cz.sollania.portaro.loan.ill.api;

import cz.sollania.portaro.intent.Intent;

import java.util.List;

import lombok.NonNull;
import lombok.With;

/**
 * MVS pro klienta s akcemi (intents), které na ní lze provést.
 */
@With
public record SeekingResponse(
        @NonNull Integer id,
        @NonNull List<Intent> intents
) {}
