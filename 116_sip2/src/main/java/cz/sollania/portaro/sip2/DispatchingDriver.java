/*
 * Answers SIP2 messages from self-service terminals by wrapping each message in a request/response
 * pair, finding the terminal's department and from it a context department, and passing both to
 * the handler for that operation. Control goes through three nested layers. The outer one resolves
 * the departments, the middle one sets a trace id and a forced authentication for the SIP2 service
 * user, and the inner one calls the handler and records an event. Each layer logs any exception
 * and writes a screen message into the response, so a SIP2 message always comes back, even a
 * partly filled one. Unsupported message types get a fixed screen message without reaching any
 * handler, and login is always refused.
 */
package cz.sollania.portaro.sip2;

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
import com.ceridwen.circulation.sip2.messages.Message;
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

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.ValueMatchingContextProvider;
import cz.sollania.portaro.commons.localization.ProvidedLocaleLocalizer;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.logging.TraceIdRepository;
import cz.sollania.portaro.sip2.adapter.CheckInSip2Request;
import cz.sollania.portaro.sip2.adapter.CheckInSip2Response;
import cz.sollania.portaro.sip2.adapter.CheckOutSip2Request;
import cz.sollania.portaro.sip2.adapter.CheckOutSip2Response;
import cz.sollania.portaro.sip2.adapter.EndPatronSessionSip2Request;
import cz.sollania.portaro.sip2.adapter.EndPatronSessionSip2Response;
import cz.sollania.portaro.sip2.adapter.ItemInformationSip2Request;
import cz.sollania.portaro.sip2.adapter.ItemInformationSip2Response;
import cz.sollania.portaro.sip2.adapter.PatronInformationSip2Request;
import cz.sollania.portaro.sip2.adapter.PatronInformationSip2Response;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2Request;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2RequestCompatible;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2Response;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2ResponseCompatible;
import cz.sollania.portaro.sip2.adapter.RenewAllSip2Request;
import cz.sollania.portaro.sip2.adapter.RenewAllSip2Response;
import cz.sollania.portaro.sip2.adapter.RenewSip2Request;
import cz.sollania.portaro.sip2.adapter.RenewSip2Response;
import cz.sollania.portaro.sip2.adapter.StatusSip2Request;
import cz.sollania.portaro.sip2.adapter.StatusSip2Response;
import cz.sollania.portaro.sip2.adapter.TerminalPasswordedRequest;
import cz.sollania.portaro.sip2.handler.Sip2HandleException;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Lombok builds the constructor from the final fields in the order they are declared, so the
 * ConstructorProperties names must list those fields in that same order; adding, removing or
 * reordering a field means editing this list the same way.
 */
@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"defaultTerminalDepartmentProvider", "contextProvider",
        "sip2UserProvider", "authenticationHolder", "localizer", "terminalPasswordContextProvider", "eventer",
        "traceIdRepository",
        "statusOperationHandler",
        "checkOutOperationHandler",
        "checkInOperationHandler",
        "renewOperationHandler",
        "renewAllOperationHandler",
        "itemInformationOperationHandler",
        "patronStatusOperationHandler",
        "patronInformationOperationHandler",
        "endPatronSessionOperationHandler"
}))
public class DispatchingDriver
        implements Driver, BlockPatronOperation, CheckInOperation, CheckOutOperation, EndPatronSessionOperation, FeePaidOperation, HoldOperation, ItemInformationOperation, ItemStatusUpdateOperation, LoginOperation, PatronEnableOperation, PatronInformationOperation, PatronStatusOperation, RenewAllOperation, RenewOperation {

    // Used only for SC status messages, which carry no terminal password and so cannot be matched
    // to a terminal.
    private final @NonNull Provider<@NonNull Department> defaultTerminalDepartmentProvider;
    // Maps the terminal's department to the context department that the authentication, screen
    // message localization and events are bound to.
    private final @NonNull ContextualProvider<Department, @NonNull Department> contextProvider;
    // Supplies the user every dispatched operation is authenticated as; it is fetched again for
    // each message.
    private final @NonNull Provider<@NonNull User> sip2UserProvider;
    private final @NonNull AuthenticationHolder authenticationHolder;
    private final @NonNull ProvidedLocaleLocalizer<Department> localizer;
    // Looks up the terminal's department by the password sent in the SIP2 AC field.
    private final @NonNull ValueMatchingContextProvider<Department, String, String> terminalPasswordContextProvider;
    private final @NonNull Eventer eventer;
    private final @NonNull TraceIdRepository traceIdRepository;

    // One handler per supported operation; each receives the wrapped request and response, the
    // context department, the terminal department and the current authentication, and fills the
    // response in place.
    private final @NonNull DepartmentedSip2Handler<StatusSip2Request, StatusSip2Response> statusOperationHandler;
    private final @NonNull DepartmentedSip2Handler<CheckOutSip2Request, CheckOutSip2Response> checkOutOperationHandler;
    private final @NonNull DepartmentedSip2Handler<CheckInSip2Request, CheckInSip2Response> checkInOperationHandler;
    private final @NonNull DepartmentedSip2Handler<RenewSip2Request, RenewSip2Response> renewOperationHandler;
    private final @NonNull DepartmentedSip2Handler<RenewAllSip2Request, RenewAllSip2Response> renewAllOperationHandler;
    private final @NonNull DepartmentedSip2Handler<ItemInformationSip2Request, ItemInformationSip2Response> itemInformationOperationHandler;
    // Typed on the compatible request and response types; patronStatus can pass the concrete
    // patron status wrappers only because the handler parameter accepts any supertype of REQ and
    // RES.
    private final @NonNull DepartmentedSip2Handler<PatronStatusSip2RequestCompatible, PatronStatusSip2ResponseCompatible> patronStatusOperationHandler;
    private final @NonNull DepartmentedSip2Handler<PatronInformationSip2Request, PatronInformationSip2Response> patronInformationOperationHandler;
    private final @NonNull DepartmentedSip2Handler<EndPatronSessionSip2Request, EndPatronSessionSip2Response> endPatronSessionOperationHandler;

    // Outer layer. It works out the departments and always returns the library message held by the
    // response wrapper. For example, a check-in with a blank AC field makes the department lookup
    // throw; the catch below puts the raw exception text on screen and the empty CheckInResponse
    // is still returned.
    private <REQ extends Sip2Request<?>, RES extends Sip2Response<RESMESS>, RESMESS extends Message> RESMESS doOperation(
            final @NonNull REQ request, final @NonNull RES response,
            final @NonNull Function<REQ, Department> terminalDepartmentProvider,
            final @NonNull DepartmentedSip2Handler<? super REQ, ? super RES> handler
    ) {
        // The simple class name of the wrapped SIP2 message, such as "CheckIn", names the
        // operation in logs and events.
        var operationName = request.message().getClass().getSimpleName();
        try {

            // Department lookup failures land in this method's catch, before any authentication or
            // trace id exists, so nothing needs clearing.
            var terminalDep = terminalDepartmentProvider.apply(request);
            var ctx = contextProvider.getOn(terminalDep);

            doOperationWithTerminalDepartmentAndCtx(request, response, handler, operationName, terminalDep, ctx);

        } catch (Exception e) {
            log.error("General error while SIP2 {} handling", operationName, e);
            // No context department is known yet, so the message is not localized here and may be
            // null if the exception has no message.
            response.setScreenMessage(e.getMessage());
        }
        return response.getMessage();
    }

    // Middle layer. It sets up per-message trace and authentication state around the inner layer
    // and removes that state afterwards, whatever the outcome.
    private <REQ extends Sip2Request<?>, RES extends Sip2Response<RESMESS>, RESMESS extends Message> void doOperationWithTerminalDepartmentAndCtx(
            final @NonNull REQ request, final @NonNull RES response,
            final @NonNull DepartmentedSip2Handler<? super REQ, ? super RES> handler,
            String operationName, Department terminalDep, Department ctx) {
        try {

            // Created inside the try so the finally block clears it even if the user lookup or
            // authentication below throws.
            traceIdRepository.create();

            {
                var user = sip2UserProvider.get();
                // The user variable is scoped to this block; later steps work only with the
                // authentication read back from the holder.
                authenticationHolder.setAuthentication(CompositeSuccessAuthentication.ofSingle(StaticSuccessAuthentication.authenticatedAsForced(user, ctx)));
            }
            var authentication = authenticationHolder.getCurrentAuth();

            doOperationWithTerminalDepartmentAndCtxAndAuthentication(request, response, handler, operationName, terminalDep, ctx, authentication);
        } catch (Exception e) {
            log.error("General error while SIP2 {} handling", operationName, e);
            // Here the context department is known, so user-friendly exceptions can be localized
            // for it.
            response.setScreenMessage(resolveScreenMessage(e, ctx));
        } finally {
            // Cleared after every message, including failures, so one message's authentication and
            // trace id never carry over to the next message handled through the same holder.
            authenticationHolder.clearAuthentication();

            traceIdRepository.clear();
        }
    }

    // Inner layer. It runs the handler and records one event: a completion event on success, or an
    // event chosen by saveEvent on failure.
    private <REQ extends Sip2Request<?>, RES extends Sip2Response<RESMESS>, RESMESS extends Message> void doOperationWithTerminalDepartmentAndCtxAndAuthentication(
            final @NonNull REQ request, final @NonNull RES response,
            final @NonNull DepartmentedSip2Handler<? super REQ, ? super RES> handler,
            final String operationName, final Department terminalDep, final Department ctx, final UserAuthentication authentication
    ) {
        try {

            handler.handle(request, response, ctx, terminalDep, authentication);

            // Stored after the handler returns, so the event holds the final response message. If
            // saving this event throws, the catch below runs and stores a second event built from
            // the same data.
            eventer.save("sip2-handling-completion", authentication, ctx, new EventData(operationName, ctx.getId(), terminalDep.getId(), request.message(), response.getMessage()));

        } catch (Exception e) {
            log.error("Error while SIP2 {} handling", operationName, e);
            response.setScreenMessage(resolveScreenMessage(e, ctx));
            // The response message is read after the screen message has been set, so the stored
            // event shows the error text the terminal received.
            saveEvent(e, ctx, authentication, Event.createErrorObject(e, new EventData(operationName, ctx.getId(), terminalDep.getId(), request.message(), response.getMessage())));
        }
    }

    // Chooses the screen text by exception type. Both project exception types are localized for
    // the context department, and anything else shows its message or, if that is null, its class
    // name; a NullPointerException without a message shows "NullPointerException".
    private String resolveScreenMessage(Exception e, @NonNull Department ctx) {
        return switch (e) {
            case UserFriendlyException ufe -> localizer.localize(ufe.getText(), ctx);
            case Sip2HandleException s2he -> localizer.localize(s2he.getScreenMessage(), ctx);
            default -> ObjectUtil.firstNotNull(e.getMessage(), e.getClass().getSimpleName());
        };
    }

    // Only failures count as errors: a SeveritedException that reports itself as not an error, or
    // any Sip2HandleException, is stored under the completion code. Because the second test is
    // separate, a Sip2HandleException whose isError is true still gets the completion code.
    private void saveEvent(Exception e, @NonNull Department ctx, final UserAuthentication authentication, final Object data) {
        var code = "sip2-handling-error";
        if (e instanceof SeveritedException se && !se.isError()) {
            code = "sip2-handling-completion";
        } else if (e instanceof Sip2HandleException) {
            code = "sip2-handling-completion";
        }
        eventer.save(code, authentication, ctx, data);
    }

    @Override
    public ACSStatus status(SCStatus request) {
        // The SC status message has no terminal password, so the request is ignored and the
        // default terminal department is used.
        return doOperation(new StatusSip2Request(request), new StatusSip2Response(new ACSStatus()), req -> defaultTerminalDepartmentProvider.get(), statusOperationHandler);
    }

    @Override
    public PatronStatusResponse blockPatron(BlockPatron request) {
        // Answered directly, with no handler, authentication, trace id or event.
        var response = new PatronStatusResponse();
        response.setScreenMessage("BlockPatron message is not supported");
        return response;
    }

    @Override
    public CheckInResponse checkIn(CheckIn request) {
        // Passing this::getTerminalDepartment as the department function compiles only because the
        // wrapper is a TerminalPasswordedRequest; a new operation whose wrapper is not one needs a
        // different lookup, as status has.
        var req = new CheckInSip2Request(request);
        return doOperation(req, new CheckInSip2Response(new CheckInResponse()), this::getTerminalDepartment, checkInOperationHandler);
    }

    @Override
    public CheckOutResponse checkOut(CheckOut request) {
        var req = new CheckOutSip2Request(request);
        return doOperation(req, new CheckOutSip2Response(new CheckOutResponse()), this::getTerminalDepartment, checkOutOperationHandler);
    }

    @Override
    public EndSessionResponse endPatronSession(EndPatronSession request) {
        var req = new EndPatronSessionSip2Request(request);
        return doOperation(req, new EndPatronSessionSip2Response(new EndSessionResponse()), this::getTerminalDepartment, endPatronSessionOperationHandler);
    }

    @Override
    public FeePaidResponse feePaid(FeePaid request) {
        // Unsupported, answered the same way as blockPatron.
        var response = new FeePaidResponse();
        response.setScreenMessage("FeePaid message is not supported");
        return response;
    }

    @Override
    public HoldResponse hold(Hold request) {
        // Unsupported, answered the same way as blockPatron.
        var response = new HoldResponse();
        response.setScreenMessage("Hold message is not supported");
        return response;
    }

    @Override
    public ItemInformationResponse itemInformation(ItemInformation request) {
        var req = new ItemInformationSip2Request(request);
        return doOperation(req, new ItemInformationSip2Response(new ItemInformationResponse()), this::getTerminalDepartment, itemInformationOperationHandler);
    }

    @Override
    public ItemStatusUpdateResponse itemStatusUpdate(ItemStatusUpdate request) {
        // Unsupported, answered the same way as blockPatron.
        var response = new ItemStatusUpdateResponse();
        response.setScreenMessage("ItemStatusUpdate message is not supported");
        return response;
    }

    @Override
    public LoginResponse login(Login request) {
        // Every login is refused whatever the credentials, and no screen message is set; terminals
        // are identified by the AC field of each message.
        var response = new LoginResponse();
        response.setOk(false);
        return response;
    }

    @Override
    public PatronEnableResponse patronEnable(PatronEnable request) {
        // Unsupported, answered the same way as blockPatron.
        var response = new PatronEnableResponse();
        response.setScreenMessage("PatronEnable message is not supported");
        return response;
    }

    @Override
    public PatronInformationResponse patronInformation(PatronInformation request) {
        var req = new PatronInformationSip2Request(request);
        return doOperation(req, new PatronInformationSip2Response(new PatronInformationResponse()), this::getTerminalDepartment, patronInformationOperationHandler);
    }

    @Override
    public PatronStatusResponse patronStatus(PatronStatusRequest request) {
        // The concrete patron status wrappers go to a handler typed on the compatible types, as
        // noted at the handler field.
        var req = new PatronStatusSip2Request(request);
        return doOperation(req, new PatronStatusSip2Response(new PatronStatusResponse()), this::getTerminalDepartment, patronStatusOperationHandler);
    }

    @Override
    public RenewResponse renew(Renew request) {
        // Resolves the terminal department from the renew message's AC field, like check-in.
        var req = new RenewSip2Request(request);
        return doOperation(req, new RenewSip2Response(new RenewResponse()), this::getTerminalDepartment, renewOperationHandler);
    }

    @Override
    public RenewAllResponse renewAll(RenewAll request) {
        // Resolves the terminal department from the renew-all message's AC field, like check-in.
        var req = new RenewAllSip2Request(request);
        return doOperation(req, new RenewAllSip2Response(new RenewAllResponse()), this::getTerminalDepartment, renewAllOperationHandler);
    }


    // Event payload holding the operation name, the IDs of the context and terminal departments,
    // and the raw request and response messages. Its components are never read in this class,
    // hence the warning suppression.
    @SuppressWarnings("unused")
    record EventData(@NonNull String operation, @NonNull Integer ctxId,
                     @NonNull Integer terminalDepId, @NonNull Object request,
                     @NonNull Object response) {
    }

    // Rejects a null, empty or blank AC field before the lookup; a value of "  " gives an
    // IllegalStateException that quotes the value and names the wrapper class, and the outer layer
    // shows that text unlocalized.
    private Department getTerminalDepartment(TerminalPasswordedRequest req) {
        String terminalPassword = req.getTerminalPassword();
        if (StringUtil.isNullOrBlank(terminalPassword))
            throw new IllegalStateException("SIP2 AC field (terminal password) cannot be null, empty nor blank string, but is '%s' (of %s)".formatted(terminalPassword, req.getClass().getSimpleName()));
        return terminalPasswordContextProvider.getContextWith(terminalPassword);
    }

}
