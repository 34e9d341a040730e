/*
 * Maps an exemplar to a status code: status ids 0 to 4 and 8 give "ZP", and 10 and 11 give "Z".
 * Any other id falls through to checks on discardion and loan category.
 */
package cz.sollania.portaro.exemplar.export.cpk;

import cz.sollania.portaro.exemplar.Exemplar;

import java.util.function.Function;

public class CpkExemplarStatusGenerator implements Function<Exemplar, String> {

    @Override
    public String apply(Exemplar exemplar) {
        

        switch(exemplar.getStatus().getId()) {
            case 0:
            case 8:
            case 1:
            case 2:
            case 3:
            case 4:
                return "ZP";
            case 10:
            case 11:
                return "Z";
        }

        // The order matters: a discarded exemplar gets "V" even when its loan category is not
        // lendable.
        if (exemplar.getDiscardionId() != null)  {
            return "V";
        } else if (!exemplar.getLoanCategory().isLendable()) {
            return "AR";
        } else if(exemplar.getLoanCategory().isInPlace()){
            return "P";
        } else {
            return "A";
        }
    }
}
