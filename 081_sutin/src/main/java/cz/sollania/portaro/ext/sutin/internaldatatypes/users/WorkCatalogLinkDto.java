/*
 * Links an element to a catalog entry over an optional validity range, with type telling cost from
 * sell. The nested Typ maps the letter codes K and P through CODEBOOK, which is built from its
 * constants and keyed by getId, and portaroVal returns cost or sell.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record WorkCatalogLinkDto(
        @NonNull String rowId,

        @NonNull String elementId,
        @NonNull String katalogId,

        @Nullable LocalDate validFrom,
        @Nullable LocalDate validTo,
        @NonNull Typ type,

        @Nullable String divisionId
) {

    @AllArgsConstructor
    public enum Typ implements Identified<String> {
        COST("K", "cost"),
        SELL("P", "sell"),

        ;

        public static final Codebook<Typ, String> CODEBOOK = StaticCodebook.ofIdentified(values());

        @NonNull
        private final String sutorId;
        @NonNull
        private final String portaroVal;

        @Override
        public String getId() {
            return sutorId;
        }

        @NonNull
        public String portaroVal() {
            return portaroVal;
        }
    }
}
