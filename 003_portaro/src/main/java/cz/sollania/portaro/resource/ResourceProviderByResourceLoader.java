/*
 * Supplies a resource by asking a Spring ResourceLoader for a location read from a supplier on
 * every call, so a changing supplier yields different resources over time; ofStaticLocation fixes
 * the location.
 */
package cz.sollania.portaro.resource;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;

import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class ResourceProviderByResourceLoader implements Provider<Resource> {

	@NonNull
	private final ResourceLoader resourceLoader;
	
	@NonNull
	private final Supplier<@NonNull String> resourceLocation;

	public static ResourceProviderByResourceLoader ofStaticLocation(@NonNull ResourceLoader resourceLoader, @NonNull String resourceLocation) {
		return new ResourceProviderByResourceLoader(resourceLoader, StaticProvider.of(resourceLocation));
	}
	
	@Override
	public Resource get() {
		return resourceLoader.getResource(resourceLocation.get());
	}
	
	@Override
	public String toString() {
		// The location is fetched again here, so the text shows the supplier's current value.
		return "Provider of resource %s".formatted(resourceLocation.get());
	}
}
