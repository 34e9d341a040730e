/*
 * Resolves a location string to a classpath resource and ignores the context; it has the shape of
 * a prefix handler for PrefixDispatchingResourceResolver.
 */
package cz.sollania.portaro.resource;

import cz.sollania.portaro.commons.contextual.ContextualFunction;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

@NoArgsConstructor
public class ClasspathResourceContextualResolver<CTX> implements ContextualFunction<String, CTX, Resource> {
	
	@NonNull
	@Override
	public Resource getOn(@NonNull String location, @NonNull CTX ctx) {
		return new ClassPathResource(location);
	}
	
}
