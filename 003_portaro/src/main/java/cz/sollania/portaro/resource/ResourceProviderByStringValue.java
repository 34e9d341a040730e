/*
 * Supplies an in-memory resource holding a fixed string's UTF-8 bytes; each get call encodes the
 * string again and returns a new ByteArrayResource that can be read repeatedly.
 */
package cz.sollania.portaro.resource;

import cz.sollania.portaro.commons.object.Provider;

import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class ResourceProviderByStringValue implements Provider<Resource> {

	@NonNull
	private final String resourceValue;
	
	@Override
	public Resource get() {
		return new ByteArrayResource(resourceValue.getBytes(StandardCharsets.UTF_8));
	}

}
