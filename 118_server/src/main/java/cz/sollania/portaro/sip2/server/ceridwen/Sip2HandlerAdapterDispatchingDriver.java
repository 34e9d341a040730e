/*
 * Bridges the ceridwen SIP2 server driver to one generic Sip2Handler. Each protocol callback wraps
 * the incoming library message in a request adapter, wraps a freshly constructed, empty library
 * reply in a response adapter, and calls the handler with both. The handler fills the reply
 * through the adapter's setters, and the method then returns the underlying library object for the
 * server to send. The same handler instance serves every message type, so any per-type behaviour
 * has to be chosen inside the handler. The checkout, item information and renew response adapters
 * also receive the shared dueDateFormatter.
 */
package cz.sollania.portaro.sip2.server.ceridwen;

import com.ceridwen.circulation.sip2.messages.ACSStatus;
import com.ceridwen.circulation.sip2.messages.BlockPatron;
import com.ceridwen.circulation.sip2.messages.CheckIn;
import com.ceridwen.circulation.sip2.messages.CheckInResponse;
import com.ceridwen.circulation.sip2.messages.CheckOut;
import com.ceridwen.circulation.sip2.messages.CheckOutResponse;
import com.ceridwen.circulation.sip2.messages.EndPatronSession;
import com.ceridwen.circulation.sip2.messages.EndSessionResponse;
import com.ceridwen.circulation.sip2.messages.FeePaid;
import com.ceridwen.circulation.sip2.messages.FeePaidResponse;
import com.ceridwen.circulation.sip2.messages.Hold;
import com.ceridwen.circulation.sip2.messages.HoldResponse;
import com.ceridwen.circulation.sip2.messages.ItemInformation;
import com.ceridwen.circulation.sip2.messages.ItemInformationResponse;
import com.ceridwen.circulation.sip2.messages.ItemStatusUpdate;
import com.ceridwen.circulation.sip2.messages.ItemStatusUpdateResponse;
import com.ceridwen.circulation.sip2.messages.Login;
import com.ceridwen.circulation.sip2.messages.LoginResponse;
import com.ceridwen.circulation.sip2.messages.PatronEnable;
import com.ceridwen.circulation.sip2.messages.PatronEnableResponse;
import com.ceridwen.circulation.sip2.messages.PatronInformation;
import com.ceridwen.circulation.sip2.messages.PatronInformationResponse;
import com.ceridwen.circulation.sip2.messages.PatronStatusRequest;
import com.ceridwen.circulation.sip2.messages.PatronStatusResponse;
import com.ceridwen.circulation.sip2.messages.Renew;
import com.ceridwen.circulation.sip2.messages.RenewAll;
import com.ceridwen.circulation.sip2.messages.RenewAllResponse;
import com.ceridwen.circulation.sip2.messages.RenewResponse;
import com.ceridwen.circulation.sip2.messages.SCStatus;
import com.ceridwen.circulation.sip2.netty.server.driver.Driver;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.BlockPatronOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.CheckInOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.CheckOutOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.EndPatronSessionOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.FeePaidOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.HoldOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.ItemInformationOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.ItemStatusUpdateOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.LoginOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.PatronEnableOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.PatronInformationOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.PatronStatusOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.RenewAllOperation;
import com.ceridwen.circulation.sip2.netty.server.driver.operation.RenewOperation;

import cz.sollania.portaro.sip2.server.Sip2Handler;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;
import cz.sollania.portaro.sip2.server.Sip2ServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2BlockPatronServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckinServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckinServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckoutServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckoutServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2EndPatronSessionServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2EndPatronSessionServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2FeePaidServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2FeePaidServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2HoldServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2HoldServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemInformationServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemInformationServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemStatusUpdateServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemStatusUpdateServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2LoginServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2LoginServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronEnableServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronEnableServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronInformationServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronInformationServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronStatusServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronStatusServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewAllServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewAllServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerResponse;

import java.time.format.DateTimeFormatter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Holds only two final fields and creates new request and response objects on every call, so
 * nothing carries over from one message to the next at this level; exceptions thrown by the
 * handler are not caught here and leave the method without returning a reply.
 */
@Slf4j
@RequiredArgsConstructor
public class Sip2HandlerAdapterDispatchingDriver implements Driver, BlockPatronOperation, CheckInOperation, CheckOutOperation, EndPatronSessionOperation, FeePaidOperation, HoldOperation, ItemInformationOperation, ItemStatusUpdateOperation, LoginOperation, PatronEnableOperation, PatronInformationOperation, PatronStatusOperation, RenewAllOperation, RenewOperation {
    /**
     * Typed with wildcards so that one handler accepts every request and response adapter pair
     * built below.
     */
    @NonNull
    private final Sip2Handler<Sip2ServerRequest<?>, Sip2ServerResponse<?>> sip2Handler;

    /**
     * Shared by the checkout, item information and renew response adapters; no other method passes
     * it on.
     */
    @NonNull
    private final DateTimeFormatter dueDateFormatter;

    /**
     * Same pattern in every method below: the reply is created before handle and read with
     * getMessage only afterwards, because the handler writes into it during the call; reading it
     * earlier would yield an unfilled reply.
     */
    @Override
    public ACSStatus status(SCStatus message) {
        var request = new Sip2StatusServerRequest(message);
        // Any field the handler leaves unset keeps the value a newly constructed ACSStatus has.
        var response = new Sip2StatusServerResponse(new ACSStatus());
        // Any value handle might return is ignored; the result travels only through the mutated
        // response object.
        sip2Handler.handle(request, response);
        // Returns the same ACSStatus instance created above, now filled in by the handler.
        return response.getMessage();
    }

    /**
     * Block patron has no reply type of its own here: it reuses the patron status response adapter
     * that patronStatus also builds, so the handler sees the same response class for both and only
     * the request class differs.
     */
    @Override
    public PatronStatusResponse blockPatron(BlockPatron message) {
        var request = new Sip2BlockPatronServerRequest(message);
        var response = new Sip2PatronStatusServerResponse(new PatronStatusResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    @Override
    public CheckInResponse checkIn(CheckIn message) {
        var request = new Sip2CheckinServerRequest(message);
        var response = new Sip2CheckinServerResponse(new CheckInResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    /**
     * Checkout is one of three operations whose response adapter is given dueDateFormatter
     * alongside the empty reply.
     */
    @Override
    public CheckOutResponse checkOut(CheckOut message) {
        var request = new Sip2CheckoutServerRequest(message);
        var response = new Sip2CheckoutServerResponse(new CheckOutResponse(), dueDateFormatter);
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    /**
     * End patron session answers with EndSessionResponse, so the request and reply class names do
     * not pair up the way most other methods here do.
     */
    @Override
    public EndSessionResponse endPatronSession(EndPatronSession message) {
        var request = new Sip2EndPatronSessionServerRequest(message);
        var response = new Sip2EndPatronSessionServerResponse(new EndSessionResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    @Override
    public FeePaidResponse feePaid(FeePaid message) {
        var request = new Sip2FeePaidServerRequest(message);
        var response = new Sip2FeePaidServerResponse(new FeePaidResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    @Override
    public HoldResponse hold(Hold message) {
        var request = new Sip2HoldServerRequest(message);
        var response = new Sip2HoldServerResponse(new HoldResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    /**
     * Item information passes the same formatter instance as checkout and renew.
     */
    @Override
    public ItemInformationResponse itemInformation(ItemInformation message) {
        var request = new Sip2ItemInformationServerRequest(message);
        var response = new Sip2ItemInformationServerResponse(new ItemInformationResponse(), dueDateFormatter);
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    @Override
    public ItemStatusUpdateResponse itemStatusUpdate(ItemStatusUpdate message) {
        var request = new Sip2ItemStatusUpdateServerRequest(message);
        var response = new Sip2ItemStatusUpdateServerResponse(new ItemStatusUpdateResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    /**
     * Login goes through the same handler as every other message; this driver does no checking of
     * its own before handing it over.
     */
    @Override
    public LoginResponse login(Login message) {
        var request = new Sip2LoginServerRequest(message);
        var response = new Sip2LoginServerResponse(new LoginResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    @Override
    public PatronEnableResponse patronEnable(PatronEnable message) {
        var request = new Sip2PatronEnableServerRequest(message);
        var response = new Sip2PatronEnableServerResponse(new PatronEnableResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    @Override
    public PatronInformationResponse patronInformation(PatronInformation message) {
        var request = new Sip2PatronInformationServerRequest(message);
        var response = new Sip2PatronInformationServerResponse(new PatronInformationResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    /**
     * Uses Sip2PatronStatusServerRequest, whereas blockPatron uses Sip2BlockPatronServerRequest
     * with the same response adapter class.
     */
    @Override
    public PatronStatusResponse patronStatus(PatronStatusRequest message) {
        var request = new Sip2PatronStatusServerRequest(message);
        var response = new Sip2PatronStatusServerResponse(new PatronStatusResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    /**
     * Renew passes dueDateFormatter like checkout; renewAll below does not, so its reply adapter
     * is built from the library message alone.
     */
    @Override
    public RenewResponse renew(Renew message) {
        var request = new Sip2RenewServerRequest(message);
        var response = new Sip2RenewServerResponse(new RenewResponse(), dueDateFormatter);
        sip2Handler.handle(request, response);
        return response.getMessage();
    }

    @Override
    public RenewAllResponse renewAll(RenewAll message) {
        var request = new Sip2RenewAllServerRequest(message);
        var response = new Sip2RenewAllServerResponse(new RenewAllResponse());
        sip2Handler.handle(request, response);
        return response.getMessage();
    }
}
