/*
 * Streams the bytes of a resource looked up by numeric id, optionally limited to a byte range. The
 * id is first resolved through the injected function, then streaming is passed to a
 * ResourceDataStreamer. Because that field is initialized inline, the generated constructor takes
 * only the resolver.
 */
package cz.sollania.portaro.resource;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.ResourceDataStreamer;

import jakarta.annotation.Nullable;

import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Slf4j
public class IdentifiedResourceDataStreamer implements FileDataStreamer {

	@NonNull
	private final Function<Long, Resource> resourceResolver;
	
	@NonNull
	private final ResourceDataStreamer resourceDataStreamer = new ResourceDataStreamer();

	/**
	 * SneakyThrows lets checked exceptions from resolving or streaming propagate without being
	 * declared on the interface method.
	 */
	@SneakyThrows
	@Override
	public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
		final Resource resource = resourceResolver.apply(id);
		resourceDataStreamer.streamData(resource, range, streamConsumer);
	}
	
}
