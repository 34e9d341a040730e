/*
 * Wraps the real OAI HTTP handler behind a per-department on/off switch. When the module is
 * disabled for the request's department, it answers with a fixed OAI-PMH error document. Otherwise
 * it creates the real handler on first use and delegates to it.
 */
package cz.sollania.portaro.oai.provider.handler;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.beans.ConstructorProperties;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor(onConstructor_ = @__(@ConstructorProperties({"enabledProvider", "realHandlerFactory"})))
public class OptionallyEnabledLazyHttpOaiRequestHandler implements HttpOaiRequestHandler {
	
	private static final String NOT_ENABLED_RESPONSE_BODY = """
		<?xml version="1.0" encoding="UTF-8"?>
		<OAI-PMH xmlns="http://www.openarchives.org/OAI/2.0/">
		    <error>Module OAI-PMH Provider is not enabled on this server</error>
		</OAI-PMH>""";

	@NonNull
	private final ContextualProvider<Department, Boolean> enabledProvider;
	@NonNull
	private final Supplier<HttpOaiRequestHandler> realHandlerFactory;
	
	// Null until the first enabled request, then reused for all later ones.
	@Nullable
	private HttpOaiRequestHandler realHandler;


	@Override
	public HttpOaiResponse handleRequest(OaiCommand command) {
		// The check runs before creation, so requests from disabled departments never invoke the
		// factory.
		if (!enabledProvider.getOn(command.department())) {
			return HttpOaiResponse.notEnabled(NOT_ENABLED_RESPONSE_BODY);
		}
		if (realHandler == null) {
			realHandler = realHandlerFactory.get();
		}
		return realHandler.handleRequest(command);
	}

}
