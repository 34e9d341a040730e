/*
 * Yields "0" for an exemplar that has a discardion id or a department that is not online, and null
 * otherwise.
 */
package cz.sollania.portaro.exemplar.export.cpk;

import cz.sollania.portaro.exemplar.Exemplar;

import java.util.function.Function;

public class CpkExemplarHidingGenerator implements Function<Exemplar, String> {

    @Override
    public String apply(Exemplar exemplar) {
        if(exemplar.getDiscardionId() != null) {
            return "0";
        } else {
            return exemplar.getDepartment().isOnline() ? null : "0";
        }
    }
}
