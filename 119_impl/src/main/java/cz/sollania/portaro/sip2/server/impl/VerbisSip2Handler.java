/*
 * Runs one SIP2 request through a departmented delegate under a forced authentication of the SIP2
 * system user. The getter derives the terminal department from the request, and the contextual
 * provider turns that into the managing department used as ctx; both go to the delegate together
 * with the authentication. Success and failure are saved as events with the operation id, both
 * department ids and the raw messages, and any error also becomes the response's screen message.
 * The authentication is set on the shared holder before the delegate runs and is cleared in a
 * finally block.
 */
package cz.sollania.portaro.sip2.server.impl;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.sip2.server.Sip2Handler;
import cz.sollania.portaro.sip2.server.Sip2ServerRequest;
import cz.sollania.portaro.sip2.server.Sip2ServerResponse;
import cz.sollania.portaro.sip2.server.impl.handler.Sip2HandleException;
import cz.sollania.portaro.user.User;

import java.util.Objects;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

/**
 * Finalní handler obsluhující SIP2 požadavek klienta a předávající ho k provedení konkrétní SIP2 operace. Nastavuje kontext manažovací organizace
 * a autentifikaci systémového SIP2 uzivatele, výsledek i chyby ukládá jako události a chyby zapisuje do logu.
 *
 */
@Slf4j
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class VerbisSip2Handler<REQ extends Sip2ServerRequest<?>, RES extends Sip2ServerResponse<?>> implements Sip2Handler<REQ, RES> {

	/**
	 * The delegate that performs the actual operation; its lower-bounded wildcards let a handler
	 * written for a supertype of the request and response serve here.
	 */
	@NonNull
    DepartmentedSip2Handler<? super REQ, ? super RES> handler;
	/**
	 * Called once per request, before the managing context is resolved from its result.
	 */
	@NonNull
    Function<REQ, Department> terminalDepartmentGetter;
	/**
	 * Maps the terminal department to the managing department passed on as ctx.
	 */
	@NonNull
    ContextualProvider<Department, @NonNull Department> contextProvider;
	/**
	 * Queried on every request to supply the user for the forced authentication.
	 */
	@NonNull
    Provider<@NonNull User> sip2UserProvider;
	/**
	 * Holds the current authentication; it is set at the start of each request and cleared at the
	 * end.
	 */
	@NonNull
    AuthenticationHolder authenticationHolder;
	@NonNull
	ContextualLocaleLocalizer<Department> localizer;
	@NonNull
	Eventer eventer;

	/**
	 * The departments are resolved outside the try block, so an exception from the getter or the
	 * context provider reaches the caller without a screen message being set or the authentication
	 * being cleared.
	 */
	@Override
	public void handle(@NonNull REQ request, @NonNull RES response) {
		Objects.requireNonNull(request, "request is marked non-null but is null");
		Objects.requireNonNull(response, "response is marked non-null but is null");

		Department terminalDepartment = terminalDepartmentGetter.apply(request);
		Department ctx = contextProvider.getOn(terminalDepartment);
		try {
			// Wraps a forced success authentication for the SIP2 user in ctx as a single-member
			// composite; the next line reads back what the holder then reports as current.
			authenticationHolder.setAuthentication(CompositeSuccessAuthentication.ofSingle(StaticSuccessAuthentication.authenticatedAsForced(sip2UserProvider.get(), ctx)));
			UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
			doOperationWithTerminalDepartmentAndCtxAndAuthentication(request, response, handler, terminalDepartment, ctx, currentAuth);
		} catch (Exception e) {
			log.error("General contextual error while SIP2 {} handling", request.type(), e);
			response.setScreenMessage(resolveScreenMessage(e, ctx));
		} finally {
			authenticationHolder.clearAuthentication();
		}
	}

	private void doOperationWithTerminalDepartmentAndCtxAndAuthentication(@NonNull REQ request, @NonNull RES response, @NonNull DepartmentedSip2Handler<? super REQ, ? super RES> handler, Department terminalDepartment, Department ctx, UserAuthentication currentAuth) {
		Objects.requireNonNull(request, "request is marked non-null but is null");
		Objects.requireNonNull(response, "response is marked non-null but is null");
		Objects.requireNonNull(handler, "handler is marked non-null but is null");

		try {
			handler.handle(request, response, ctx, terminalDepartment, currentAuth);
			// Saved only after the delegate returns normally; if this save throws, the catch below
			// handles it like a handling error.
			eventer.save("sip2-handling-completion", currentAuth, ctx, new EventData(request.type().getId(), ctx.getId(), terminalDepartment.getId(), request.message(), response.getMessage()));
		} catch (Exception e) {
			log.error("Error while SIP2 {} handling", request.type(), e);
			// The screen message is set before the error event is built, so response.getMessage()
			// is read afterwards.
			response.setScreenMessage(resolveScreenMessage(e, ctx));
			saveEvent(e, ctx, currentAuth, Event.createErrorObject(e, new EventData(request.type().getId(), ctx.getId(), terminalDepartment.getId(), request.message(), response.getMessage())));
		}
	}

	/**
	 * UserFriendlyException is checked first and gets its text localized for ctx;
	 * Sip2HandleException gets its screen message localized. Any other exception yields its
	 * message, or its simple class name if the message is null, so a message-less
	 * IllegalStateException gives "IllegalStateException".
	 */
	private String resolveScreenMessage(Exception e, @NonNull Department ctx) {
		Objects.requireNonNull(ctx, "ctx is marked non-null but is null");

		if (e instanceof UserFriendlyException) {
			return localizer.localize(((UserFriendlyException) e).getText(), ctx);
		}
		if (e instanceof Sip2HandleException) {
			return localizer.localize(((Sip2HandleException) e).getScreenMessage(), ctx);
		}
		return ObjectUtil.firstNotNull(e.getMessage(), e.getClass().getSimpleName());
	}

	/**
	 * The code defaults to error. A SeveritedException whose isError() is false, or any
	 * Sip2HandleException, is recorded as a completion, which is the same code a successful run
	 * saves.
	 */
	private void saveEvent(Exception e, @NonNull Department ctx, UserAuthentication currentAuth, Object eventData) {
		Objects.requireNonNull(ctx, "ctx is marked non-null but is null");

		String code = "sip2-handling-error";
		if (e instanceof SeveritedException && !((SeveritedException) e).isError()) {
			code = "sip2-handling-completion";
		} else if (e instanceof Sip2HandleException) {
			code = "sip2-handling-completion";
		}
		eventer.save(code, currentAuth, ctx, eventData);
	}

	/**
	 * The payload stored with each event: the request type id, the managing and terminal
	 * department ids, and the raw request and response messages.
	 */
	record EventData(@NonNull String operation, @NonNull Integer ctxId, @NonNull Integer terminalDepId, @NonNull Object request, @NonNull Object response) {
	}

}
