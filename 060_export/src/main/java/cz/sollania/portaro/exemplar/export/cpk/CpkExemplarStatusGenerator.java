/*
 * Maps an exemplar to a status code string, first by its status id and, for any other id, by its
 * discardion and loan category.
 */
package cz.sollania.portaro.exemplar.export.cpk;

import cz.sollania.portaro.exemplar.Exemplar;

import java.util.function.Function;

public class CpkExemplarStatusGenerator implements Function<Exemplar,String> {

    @Override
    public String apply(Exemplar exemplar) {
        return switch (exemplar.getStatus().getId()) {
            case 0, 1, 2, 3, 4, 8 -> "ZP";
            case 10, 11 -> "Z";
            // The checks run in order, so a discarded exemplar yields "V" even when its loan
            // category is not lendable or is on-site.
            default -> {
                if(exemplar.getDiscardionId() != null) {
                    yield "V";
                } else if(!exemplar.getLoanCategory().isLendable()) {
                    yield "AR";
                } else if(exemplar.getLoanCategory().isOnSite()) {
                    yield "P";
                } else {
                    yield "A";
                }
            }

        };
    }
}
