package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.exemplar.Exemplar;

import jakarta.validation.constraints.NotNull;

/**
 * Pozadavek na vraceni vyrazeneho exemplare do fondu.
 */
public record ExemplarRestorationRequest(

        @NotNull
        Exemplar exemplar
) {}
