/*
 * Maps an exemplar to a hiding flag: null when it has no discardion id and its department is
 * online, otherwise "0".
 */
package cz.sollania.portaro.exemplar.export.cpk;

import cz.sollania.portaro.exemplar.Exemplar;

import java.util.function.Function;

public class CpkExemplarHidingGenerator implements Function<Exemplar,String> {

    @Override
    public String apply(Exemplar exemplar) {
        if(exemplar.getDiscardionId() == null && exemplar.getDepartment().isOnline())
            return null;
        else
            return "0";
    }
}
