/*
 * Maps appserver error codes 1 to 10 from external lending to handlers that throw with a localized
 * message code; the map is built once per instance and handed out as is.
 */
package cz.sollania.portaro.loan.lending.extern;

import cz.sollania.portaro.appserver.handler.ConcreteErrorHandler;
import cz.sollania.portaro.appserver.handler.ThrowingErrorHandler;
import cz.sollania.portaro.loan.lending.command.ExternalLendingCommand;

import java.util.Map;

/**
 * Osetreni chybovych kodu appserveru pri pujceni u externi sluzby ({@code /extern_vypuc}).
 */
@SuppressWarnings("checkstyle:MagicNumber")
public class ExternalErrorHandlersProvider {

    /**
     * Map.of is immutable and has overloads for at most ten pairs, so an eleventh code needs
     * Map.ofEntries; a duplicate key makes it throw IllegalArgumentException at construction.
     */
    private final Map<Integer, ConcreteErrorHandler<ExternalLendingCommand, ?>> errorHandlers = Map.of(
            1, new ThrowingErrorHandler<>("commons.chyba"),
            2, new ThrowingErrorHandler<>("extZdroje.NepodporovanyTyp"),
            3, new ThrowingErrorHandler<>("extZdroje.CtenarNemaNastavenyEmail"),
            4, new ThrowingErrorHandler<>("extZdroje.ServerovyAPlatnyCasSeLisi"),
            5, new ThrowingErrorHandler<>("extZdroje.NepodariloSeZapsatVypujcku"),
            6, new ThrowingErrorHandler<>("extZdroje.NenastavenaKategorieVypujcky"),
            7, new ThrowingErrorHandler<>("extZdroje.KategorieVypujckyACtenareZkazujePujceni"),
            8, new ThrowingErrorHandler<>("extZdroje.PrekrocenLimitVypujcek"),
            9, new ThrowingErrorHandler<>("extZdroje.CtenarJeBlokovanNeboDluzi"),
            10, new ThrowingErrorHandler<>("extZdroje.JizMatePujceno")
    );

    public Map<Integer, ConcreteErrorHandler<ExternalLendingCommand, ?>> getErrorHandlers() {
        // Callers get the same map; any attempt to modify it throws UnsupportedOperationException.
        return errorHandlers;
    }
}
