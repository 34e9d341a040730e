package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.detail.fn.Formula;

import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Výjimka indikující, že při resolvingu datového typu hodnoty vedly všechny operandy formule k nekonečné smyčce.
 * <p>
 * Seskupuje zachycené {@link FieldMetadataResolvingInfiniteLoopException} všech operandů formule a reportuje je
 * ve své zprávě.
 */
public class FieldValueDatatypeResolvingInfiniteLoopOfAllOperandsException extends RuntimeException {

    /**
     * Expects one entry per formula operand; the message lists every operand with its loop.
     */
    public FieldValueDatatypeResolvingInfiniteLoopOfAllOperandsException(
            Map<? extends Formula<?>, FieldMetadataResolvingInfiniteLoopException> infiniteLoops
    ) {
        super("All operands of formula creates infinite loop while datatype resolving: "
                + generateLoopReport(infiniteLoops));
    }

    /**
     * Each entry becomes "operand -> message", and entries are joined by ", ". An empty map gives
     * an empty report after the colon.
     */
    private static  @NonNull String generateLoopReport(Map<? extends Formula<?>, FieldMetadataResolvingInfiniteLoopException> infiniteLoops) {
        return infiniteLoops.entrySet().stream()
                .map(e -> e.getKey() + " -> " + e.getValue().getMessage())
                .collect(Collectors.joining(", "));
    }
}
