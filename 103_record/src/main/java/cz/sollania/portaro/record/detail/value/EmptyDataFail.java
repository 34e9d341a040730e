package cz.sollania.portaro.record.detail.value;

/**
 * Sealed group of fails for a missing link, a missing origin or a missing value.
 */
public sealed interface EmptyDataFail extends NonAbsentDataFail
    permits EmptyLinkFail, EmptyOriginFail, EmptyValueFail {
}
