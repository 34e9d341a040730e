/*
 * Streams a file's bytes into an HTTP servlet response after setting the content type,
 * Content-Disposition, Accept-Ranges and length, plus Content-Range with status 206 for partial
 * requests. A caller may first call forceAttachmentContentDisposition or
 * forceInlineContentDisposition. Otherwise getContentDispositionValue picks inline or attachment
 * from the file extension. consume then copies the input stream to the response output, flushes,
 * and closes both streams in the finally block whatever the outcome. A client disconnect is only
 * logged, while other I/O failures are rethrown unchecked.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.io.AbsoluteRangeBytesWithLength;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.StreamInfo;
import cz.sollania.portaro.commons.io.StreamUtils;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.commons.web.HttpHeaderConstants.AcceptRanges;
import cz.sollania.portaro.commons.web.HttpHeaderConstants.ContentDisposition;
import cz.sollania.portaro.commons.web.HttpHeaderConstants.ContentRange;

import jakarta.annotation.Nullable;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.context.request.async.AsyncRequestNotUsableException;

@Slf4j
@RequiredArgsConstructor
public class DownloadFileStreamConsumer implements FileStreamConsumer {

	/**
	 * Extensions that getContentDispositionValue serves inline when no disposition is forced; a
	 * file with any other extension is sent as an attachment.
	 */
	public static final String[] INLINEABLE_FILE_EXTENSIONS = {"css", "htm", "html", "txt", "properties", "vm", "catalina", "xml", "js"
		, "pdf", "jpg", "jpeg", "png", "gif", "tiff", "bmp"};


	@NonNull
	protected final HttpServletResponse response;
	/**
	 * Set by the two force methods, and null means the extension check decides. The force call
	 * made last before consume wins.
	 */
	@Nullable
	private Function<@NonNull String, @NonNull String> forcedContentDispositionGenerator = null;


	/**
	 * Returns this so the call can be chained right after construction, before consume reads the
	 * field.
	 */
	public DownloadFileStreamConsumer forceAttachmentContentDisposition() {
		forcedContentDispositionGenerator = ContentDisposition.Generator.ATTACHMENT_AND_FILENAME;
		return this;
	}

	public DownloadFileStreamConsumer forceInlineContentDisposition() {
		forcedContentDispositionGenerator = ContentDisposition.Generator.INLINE_AND_FILENAME;
		return this;
	}


	@Override
	public void consume(@NonNull StreamInfo info, @NonNull InputStream inputStream) {
		String filename = info.filename();
		Long size = info.size();

		// The normalised name feeds both the content-type lookup and the disposition choice, whose
		// extension list is entirely lowercase.
		filename = FileUtils.extensionToLowerCase(filename);
		response.setContentType(ContentTypeUtils.getContentTypeForFilename(filename));
		response.setHeader(ContentDisposition.NAME, getContentDispositionValue(filename));

		// Advertises byte-range support on every response, whether or not this one is partial.
		response.setHeader(AcceptRanges.NAME, AcceptRanges.Value.BYTES);

		// A null or zero size leaves Content-Length unset, so the container decides how to frame
		// the body.
		if (size != null && size > 0) {
			response.setContentLengthLong(size);
		}

		// For a range request the header is built from the requested range and the total file
		// length, either of which may be absent.
		if (info.isPartialRequest()) {
			AbsoluteRangeBytesWithLength contentRange = new AbsoluteRangeBytesWithLength(Optional.ofNullable(info.range()), Optional.ofNullable(info.totalFileLength()));
			response.setHeader(ContentRange.NAME, ContentRange.Generator.CONTENT_RANGE.apply(contentRange));
			response.setStatus(HttpStatus.PARTIAL_CONTENT.value());
		}

		// Declared outside the try so the finally block can close it; it stays null if
		// getOutputStream throws.
		ServletOutputStream outputStream = null;
		// Used only in log messages: a range is rendered by toRangeString inside brackets, and no
		// range gives an empty suffix.
		String rangeStr = info.range() != null ? "[" + info.range().toRangeString() + "]" : "";

		TimeMeter tm = TimeMeter.start();
		// All headers and the status are set above, before the body is written, because a servlet
		// response ignores header changes once it has been committed.
		try {
			outputStream = response.getOutputStream();
			log.debug("Starting data copy to output, file: {}{}", filename, rangeStr);
			IOUtils.copy(inputStream, outputStream);
			response.flushBuffer();
			log.debug("Data transfer of {}{} took {}.", filename, rangeStr, tm.elapsedTimeString());
		} catch (AsyncRequestNotUsableException e) {
			// Spring's AsyncRequestNotUsableException is a subclass of IOException, so it must be
			// caught first. A client abort is logged and swallowed rather than treated as a
			// failure.
			log.info("Connection probably closed by the other side while transferring {}{} in {}. Error: {}", filename, rangeStr, tm.elapsedTimeString(), e.getMessage());
		} catch (IOException e) {
			log.info("Failed data transfer of {}{} took {}.", filename, rangeStr, tm.elapsedTimeString());
			// Wrapped unchecked because consume declares no checked exceptions.
			throw new RuntimeException(e);
		} finally {
			StreamUtils.quietCloseAll(inputStream, outputStream);
		}
	}


	/**
	 * Uses the forced generator if one is set, otherwise inline for listed extensions and
	 * attachment for the rest. For example, "a b.pdf" yields inline; filename="a+b.pdf", since
	 * URLEncoder turns spaces into plus signs.
	 */
	@NonNull
	private String getContentDispositionValue(String filename) {
		Function<@NonNull String, @NonNull String> contentDispositionGenerator = forcedContentDispositionGenerator;
		if (contentDispositionGenerator == null) {
			contentDispositionGenerator = FileUtils.hasOneOfExtensions(filename, INLINEABLE_FILE_EXTENSIONS)
				? ContentDisposition.Generator.INLINE_AND_FILENAME
				: ContentDisposition.Generator.ATTACHMENT_AND_FILENAME;
		}
		return contentDispositionGenerator.apply(filename);
	}

}
