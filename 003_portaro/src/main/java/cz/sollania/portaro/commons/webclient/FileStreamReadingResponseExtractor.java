package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.io.AbsoluteRangeBytes;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.StreamInfo;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.HttpHeaderConstants;
import cz.sollania.portaro.id.UuidGenerator;

import java.io.InputStream;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.With;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.lang.Nullable;
import org.springframework.web.client.ResponseExtractor;

/**
 * {@link ResponseExtractor} implementace, která průběžně čte odpověď serveru jako stream souboru. Vhodné pro stahování velkých souborů, které bychom
 * nechtěli držet v paměti.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Slf4j
public class FileStreamReadingResponseExtractor implements ResponseExtractor<Void> {
	
	/** Zpracovatel streamu, do kterého extractor stahuje */
	@NonNull
	private final FileStreamConsumer reader;
	/** Vynucený název souboru nastavený honěm nebo null, pokud se má název souboru brát z headerů nebo případně vygenerovat */
	@With
	@Nullable
	private final String forcedFilename;
	/** Defaultní název souboru nastavený honěm (v případě že nelze brát název souboru z headerů nebo bychom ho chtěli vygenerovat) */
	@With
	@Nullable
	private final String defaultFilename;
	
	public FileStreamReadingResponseExtractor(@NonNull FileStreamConsumer reader) {
		this(reader, null, null);
	}
	
	
	/**
	 * Returns null; all data goes to the reader. The body stream is closed after consume(), even
	 * if consume() throws.
	 */
	@Override
	@SneakyThrows
	public Void extractData(@NonNull ClientHttpResponse response) {
		//název souboru určíme ze headeru Content-Disposition.filename, případně necháme vygenerovat nazev s použitím uuid
		String filename = getFilename(response);
		
		StreamInfo info;
		// Content-Range header značí částečnou odpověď
		String contentRangeStr = response.getHeaders().getFirst("Content-Range");
		// With Content-Range the response is treated as partial. Range and total length may each
		// be null, for example when the total is "*".
		if (contentRangeStr != null) {
			var contentRange = HttpHeaderConstants.ContentRange.PARSER.apply(contentRangeStr);
			AbsoluteRangeBytes absRange = contentRange.range().orElse(null);
			Long totalLength = contentRange.totalLength().orElse(null);
			info = StreamInfo.partialFile(filename, totalLength, absRange);
		} else {
			//velikost získáme z Content-Length headeru, případně null
			Optional<Long> contentLength = getSize(response);
			info = StreamInfo.wholeFile(filename, contentLength.orElse(null));
		}
		
		try (InputStream bodyStream = response.getBody()) {
			reader.consume(info, bodyStream);
			return null;
		}
	}
	
	/**
	 * Precedence is forced name, then Content-Disposition filename, then default name, then a
	 * generated "unknown-file-<uuid>.dat". The result is therefore never null.
	 */
	private String getFilename(ClientHttpResponse response) {
		//vynucený název
		if (forcedFilename != null) return forcedFilename;
		//název v Content-Disposition headeru
		String headerValue = response.getHeaders().getFirst("Content-Disposition");
		if (StringUtil.hasTrimmedLength(headerValue)) {
			Optional<String> filename = HttpHeaderConstants.ContentDisposition.Parser.FILENAME.apply(headerValue);
			if (filename.isPresent()) return filename.get();
		}
		//defaultní název
		if (defaultFilename != null) return defaultFilename;
		//vygenerovat
		return "unknown-file-%s.dat".formatted(UuidGenerator.forIdentifierWithoutDashes());
	}
	
	/**
	 * Spring reports a missing Content-Length as -1, and this method maps that to empty.
	 */
	private Optional<Long> getSize(ClientHttpResponse response) {
		long contentLength = response.getHeaders().getContentLength();
		return contentLength == -1
				? Optional.empty()
				: Optional.of(contentLength);
	}
}
