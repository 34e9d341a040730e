package cz.sollania.portaro.ncip.handler;

import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.schema.CancelRequestItem;
import cz.sollania.portaro.ncip.schema.CancelRequestItemResponse;
import cz.sollania.portaro.ncip.schema.CheckInItem;
import cz.sollania.portaro.ncip.schema.CheckInItemResponse;
import cz.sollania.portaro.ncip.schema.CheckOutItem;
import cz.sollania.portaro.ncip.schema.CheckOutItemResponse;
import cz.sollania.portaro.ncip.schema.LookupAgency;
import cz.sollania.portaro.ncip.schema.LookupAgencyResponse;
import cz.sollania.portaro.ncip.schema.LookupItem;
import cz.sollania.portaro.ncip.schema.LookupItemResponse;
import cz.sollania.portaro.ncip.schema.LookupItemSet;
import cz.sollania.portaro.ncip.schema.LookupItemSetResponse;
import cz.sollania.portaro.ncip.schema.LookupRequest;
import cz.sollania.portaro.ncip.schema.LookupRequestResponse;
import cz.sollania.portaro.ncip.schema.LookupUser;
import cz.sollania.portaro.ncip.schema.LookupUserResponse;
import cz.sollania.portaro.ncip.schema.NCIPMessage;
import cz.sollania.portaro.ncip.schema.RenewItem;
import cz.sollania.portaro.ncip.schema.RenewItemResponse;
import cz.sollania.portaro.ncip.schema.RequestItem;
import cz.sollania.portaro.ncip.schema.RequestItemResponse;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import static cz.sollania.portaro.ncip.handler.ProblemTypes.UNSUPPORTED_SERVICE;

/**
 * Handler převádějící standardní metody na pro Java programátora pohodlnější rozbalené požadavky a chování.
 * @param <REQ> objekt požadavku. Aktuálně požadavek nesoucí speciální novou komposici potřebných atributů a údajů.
 * @param <RES> objekt odpovědi. Programátorsky (handlerem) pohodlně sestavený návrat s grafem odpovědi.
 */
@RequiredArgsConstructor
public class UnwrappingHandler<REQ, RES> implements NcipHandler {

    /**
     * Rozbalení požadavku.
     * Funkce vytáhne z kompletního NCIP requestu odpovídající část požadavku.
     */
    @NonNull
    private final Function<NcipRequest<NCIPMessage>, REQ> unwrapRequest;

    /**
     * Poskládání odpovědi.
     * Funkce nastaví do NCIP odpovědi odbalenou odpověď a vrátí ji.
     */
    @NonNull
    private final Function<RES, NCIPMessage> createResponse;

    /**
     * Handler pracující s dvojicí rozbalených zpráv (odpověď a požadavek).
     */
    @NonNull
    private final UnwrappedHandler<REQ, RES> unwrappedHandler;

    /**
     * Konstruktor připravující NCIP API funkce na zadané metody.
     * @param getRequest Jak dostaneme rozbalený request.
     * @param setResponse Jak nastavíme do připravené NCIP odpovědi odpověď.
     * @param unwrappedHandler Handler pracující s rozbalenou odpovědí.
     * @throws NullPointerException NPE
     */
    public UnwrappingHandler(@NonNull Function<NCIPMessage, REQ> getRequest,
                             @NonNull BiConsumer<NCIPMessage, RES> setResponse,
                             @NonNull UnwrappedHandler<REQ, RES> unwrappedHandler) {
        // Adapts a getter on the message body to a function over the whole request; the context
        // fields are not passed to it.
        this.unwrapRequest = request -> getRequest.apply(request.getMessage());
        // Each call builds a fresh response message, so no state is shared between requests.
        this.createResponse = responseObject -> {
            val responseMessage = new NCIPMessage();
            // Every response is stamped with this version string whatever the request declared.
            responseMessage.setVersion("http://www.niso.org/schemas/ncip/v2_0/imp1/xsd/ncip_v2_0.xsd");
            setResponse.accept(responseMessage, responseObject);
            return responseMessage;
        };
        this.unwrappedHandler = unwrappedHandler;
    }

    /**
     * Each factory pairs the getter of one request element with the setter of its matching
     * response element; a mismatched pair would answer with the wrong element.
     */
    public static UnwrappingHandler<CancelRequestItem, CancelRequestItemResponse> ofCancelRequestItem(@NonNull UnwrappedHandler<CancelRequestItem, CancelRequestItemResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getCancelRequestItem, NCIPMessage::setCancelRequestItemResponse, unwrappedHandler);
    }

    public static UnwrappingHandler<CheckInItem, CheckInItemResponse> ofCheckInItem(@NonNull UnwrappedHandler<CheckInItem, CheckInItemResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getCheckInItem, NCIPMessage::setCheckInItemResponse, unwrappedHandler);
    }

    public static UnwrappingHandler<CheckOutItem, CheckOutItemResponse> ofCheckOutItem(@NonNull UnwrappedHandler<CheckOutItem, CheckOutItemResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getCheckOutItem, NCIPMessage::setCheckOutItemResponse, unwrappedHandler);
    }

    public static UnwrappingHandler<LookupAgency, LookupAgencyResponse> ofLookupAgency(@NonNull UnwrappedHandler<LookupAgency, LookupAgencyResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getLookupAgency, NCIPMessage::setLookupAgencyResponse, unwrappedHandler);
    }

    public static UnwrappingHandler<LookupItemSet, LookupItemSetResponse> ofLookupItemSet(@NonNull UnwrappedHandler<LookupItemSet, LookupItemSetResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getLookupItemSet, NCIPMessage::setLookupItemSetResponse, unwrappedHandler);
    }

    public static UnwrappingHandler<LookupItem, LookupItemResponse> ofLookupItem(@NonNull UnwrappedHandler<LookupItem, LookupItemResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getLookupItem, NCIPMessage::setLookupItemResponse, unwrappedHandler);
    }

    public static UnwrappingHandler<LookupRequest, LookupRequestResponse> ofLookupRequest(@NonNull UnwrappedHandler<LookupRequest, LookupRequestResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getLookupRequest, NCIPMessage::setLookupRequestResponse, unwrappedHandler);
    }

    public static UnwrappingHandler<LookupUser, LookupUserResponse> ofLookupUser(@NonNull UnwrappedHandler<LookupUser, LookupUserResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getLookupUser, NCIPMessage::setLookupUserResponse, unwrappedHandler);
    }

    public static UnwrappingHandler<RenewItem, RenewItemResponse> ofRenewItem(@NonNull UnwrappedHandler<RenewItem, RenewItemResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getRenewItem, NCIPMessage::setRenewItemResponse, unwrappedHandler);
    }

    public static UnwrappingHandler<RequestItem, RequestItemResponse> ofRequestItem(@NonNull UnwrappedHandler<RequestItem, RequestItemResponse> unwrappedHandler) {
        return new UnwrappingHandler<>(NCIPMessage::getRequestItem, NCIPMessage::setRequestItemResponse, unwrappedHandler);
    }

    /**
     * Rozbalí request. Pokud dotaz neumíme obsloužit, hodí chybu.
     * Pak rozbalený request zpracuje nebalený handler a vrátí odpověď, která se schová do NCIPMessage a vrátí.
     * @param ncipRequest NcipRequest příchozí specifikovaný NCIP request.
     * @return NCIPMessage výsledná zabalená odpověď. Ovšem vždy s doplněným hlavičkovým Version.
     * @throws UnsupportedOperationException Nepodporovaný request
     */
    @Override
    public NCIPMessage handle(NcipRequest<NCIPMessage> ncipRequest) {
        // The unwrap function runs twice per request, once here and once below, so it must have no
        // side effects.
        if (!canHandle(ncipRequest)) {
            // Unlike the dispatcher, this throws a plain UnsupportedOperationException, not an
            // NcipException.
            throw new UnsupportedOperationException(UNSUPPORTED_SERVICE);
        }
        val requestObject = unwrapRequest.apply(ncipRequest);
        // The authentication, department and locale of the original request are carried over
        // unchanged; only the body is replaced by the unwrapped element.
        val responseObject = unwrappedHandler.handleRequestObject(new NcipRequest<>(ncipRequest.getCurrentAuth(),
                                                                                    ncipRequest.getDepartment(),
                                                                                    ncipRequest.getLocale(),
                                                                                    requestObject));
        // A null result from the inner handler is passed to the setter as is, leaving the response
        // without a body element.
        return createResponse.apply(responseObject);
    }

    /**
     * Zjistí, zda je možné předaný požadavek obsloužit.
     * @param requestMessage NCIPMessage Příchozí NCIP request.
     * @return boolean true, lze-li. V opačném případě false.
     */
    @Override
    public boolean canHandle(NcipRequest<NCIPMessage> requestMessage) {
        // A handler claims a message only when its element is set in it; the request's unwrapped
        // element being null means another handler's service.
        return unwrapRequest.apply(requestMessage) != null;
    }

    /**
     * Vrátí identifikaci handleru.
     * @return String text identifikace.
     */
    @Override
    public String toString() {
        return "UnwrappingHandler of %s".formatted(unwrappedHandler);
    }

}
