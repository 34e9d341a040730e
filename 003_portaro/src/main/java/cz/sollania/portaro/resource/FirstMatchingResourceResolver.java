/*
 * Provides the first existing resource from an ordered list of candidate locations for a given
 * context. Each location goes through a PrefixDispatchingResourceResolver. The factory from
 * createFactoryForFailOnNoneExisting binds the resolver once and takes location lists later. When
 * no candidate exists, the lookup ends with ItemNotFoundException.
 */
package cz.sollania.portaro.resource;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.List;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.io.Resource;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FirstMatchingResourceResolver<CTX> implements ContextualProvider<CTX, @NonNull Resource> {

	@NonNull
	private final PrefixDispatchingResourceResolver<CTX> prefixDispatchingResourceResolver;
	
	/** Resource locations to look for. The first existing resource is returned */
	@NonNull
	private final List<String> locations;

	public static <CTX> FirstMatchingResourceResolver<CTX> failOnNoneExisting(@NonNull PrefixDispatchingResourceResolver<CTX> resolver, @NonNull List<String> locations) {
		return new FirstMatchingResourceResolver<>(resolver, locations);
	}
	
	@NonNull
	public static <CTX> Function<List<String>, FirstMatchingResourceResolver<CTX>> createFactoryForFailOnNoneExisting(PrefixDispatchingResourceResolver<CTX> resolver) {
		return locations -> failOnNoneExisting(resolver, locations);
	}
	
	@NonNull
	@Override
	public Resource getOn(@NonNull CTX ctx) {
		// List order is the priority: with ["a", "b"] where both exist, "a" is returned and "b" is
		// never resolved.
		for (final String location : locations) {
			// A location with no registered prefix makes the dispatcher throw
			// IllegalArgumentException, which ends the loop instead of moving on to the next
			// location.
			final Resource resource = prefixDispatchingResourceResolver.getOn(location, ctx);
			if (resource.exists()) {
				return resource;
			}
		}
		throw new ItemNotFoundException(Resource.class, "any existing (of %s) on %s".formatted(locations, ctx), "No existing resource found for any location %s".formatted(locations), Texts.ofNative("No existing resource found for any location %s".formatted(locations)));
	}
	
}
