package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.commons.object.StaticProvider;

import lombok.NonNull;

/**
 * Jak dodavatel dokument předá: poštou, nebo osobním vyzvednutím.
 */
public enum SeekingProvisionDeliveryChannel {
    POST,
    PICKUP;

    /** Výchozí kanál, dokud dodavatel jiný neurčí. */
    public static final StaticProvider<@NonNull SeekingProvisionDeliveryChannel> DEFAULT_PROVIDER = StaticProvider.of(POST);
}
