/*
 * Routes a location string to the resolver registered for its prefix and passes on what
 * removePrefixOpt leaves of the input. Resolvers are registered through chained addResolver calls
 * and kept in a mutable map.
 */
package cz.sollania.portaro.resource;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.io.Resource;

@NoArgsConstructor
public class PrefixDispatchingResourceResolver<CTX> implements ContextualFunction<@NonNull String, CTX, @NonNull Resource> {
	
	@NonNull
	private final Map<String, ContextualFunction<String, CTX, Resource>> resolvers = new HashMap<>();
	
	public PrefixDispatchingResourceResolver<CTX> addResolver(@NonNull String prefix, @NonNull ContextualFunction<String, CTX, Resource> resolver) {
		// Registering the same prefix again replaces the earlier resolver.
		resolvers.put(prefix, resolver);
		return this;
	}
	
    @NonNull
	@Override
	public Resource getOn(@NonNull String input, @NonNull CTX ctx) {
		// Entries are tried in HashMap order, which is unspecified, and the first entry whose
		// removePrefixOpt result is present handles the input.
		for (final Map.Entry<String, ContextualFunction<String, CTX, Resource>> entry : resolvers.entrySet()) {
			final String prefix = entry.getKey();
			final Optional<String> prefixOpt = StringUtil.removePrefixOpt(input, prefix);
			if (prefixOpt.isPresent()) {
				final ContextualFunction<String, CTX, Resource> resolver = entry.getValue();
				return resolver.getOn(prefixOpt.get(), ctx);
			}
		}
		// An input with no registered prefix fails here, and so does every input when no resolver
		// was added.
		throw new IllegalArgumentException("No resource resolver for prefixed input " + input);
	}

}
