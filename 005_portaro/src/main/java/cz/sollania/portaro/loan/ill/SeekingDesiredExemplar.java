package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.record.Record;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Sháněný dokument, případně jen jeho svazek, stránky nebo článek.
 */
public record SeekingDesiredExemplar(
        @NonNull Record document,
        @Nullable String volume,
        @Nullable String page,
        @Nullable String article
) {}
