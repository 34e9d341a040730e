package cz.sollania.portaro.ncip.handler;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.ncip.NcipException;
import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.schema.NCIPMessage;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import static cz.sollania.portaro.ncip.handler.ProblemTypes.UNSUPPORTED_SERVICE;

/**
 * Handler provádějící dispatcing požadavku na množinu konkrétních poddřízených serverů.
 */
@RequiredArgsConstructor
public class DispatchingHandler implements NcipHandler {

    /**
     * Množina podřízených specializovaných serverů.
     */
    @NonNull
    private final List<NcipHandler> handlers;

    /**
     * Konstruktor s množinou serverů v poli.
     * @param handlers Možina poddřízených serverů.
     */
    public DispatchingHandler(NcipHandler... handlers) {
        // The array is wrapped, not copied, so the list has fixed size and reflects later writes
        // to the passed array.
        this(Arrays.asList(handlers));
    }

    /**
     * Zpracuje požadavek.
     * Je-li požadavek podporovaný, předá ho handlery, který ho zpracuje, a vrátí odpověď, jinak vyhodí výjimku.
     * @param requestMessage NCIPMessage příchozí zpráva.
     * @return response NCIP response.
     * @throws NcipException NCIP Chyba.
     */
    @Override
    public NCIPMessage handle(NcipRequest<NCIPMessage> requestMessage) {
        // Unsupported messages fail with an NcipException carrying the unsupported-service problem
        // type, which callers can map to an NCIP problem response.
        if (!canHandle(requestMessage)) {
            throw new NcipException(UNSUPPORTED_SERVICE,
                    Texts.ofNative("Given NCIP message %s is not supported to handle".formatted(requestMessage.getMessage().getClass().getSimpleName())));
        }
        // Cannot be empty after the check above, but the handlers' canHandle is asked a second
        // time here.
        val service = getHandler(requestMessage).orElseThrow();
        return service.handle(requestMessage);
    }

    /**
     * Zjistí, zda možina handlerů dané zprávy umí obsloužit.
     * @param request NCIP Message.
     * @return boolean může-li být obsloužena.
     */
    @Override
    public boolean canHandle(NcipRequest<NCIPMessage> request) {
        return getHandler(request).isPresent();
    }

    /**
     * Zjistí, jaký server může obsloužit požadavek.
     * @param request NcipRequest požadavek.
     * @return Handler.
     */
    private Optional<NcipHandler> getHandler(NcipRequest<NCIPMessage> request) {
        // Order matters: the first handler in the list that accepts the request wins, so more
        // specific handlers must come before general ones. An empty list accepts nothing.
        return handlers.stream()
                .filter(service -> service.canHandle(request))
                .findFirst();
    }

}
