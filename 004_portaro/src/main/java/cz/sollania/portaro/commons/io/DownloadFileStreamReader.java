/*
 * Writes a file stream into an HTTP servlet response as a download. The fluent force methods,
 * called before read, override the content type and the Content-Disposition choice. Otherwise the
 * type comes from the filename, and the disposition is inline for the listed extensions and
 * attachment for the rest. read sets the headers, copies the stream to the response output,
 * flushes, logs the transfer time and closes both streams.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.commons.web.ContentTypeUtils;
import cz.sollania.portaro.commons.web.HttpHeaderConstants;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.springframework.lang.Nullable;

@Slf4j
@RequiredArgsConstructor
public class DownloadFileStreamReader implements FileStreamReader {

    /**
     * Matched after read lowercases the filename's extension; a match picks inline disposition
     * unless a generator is forced.
     */
    public static final String[] INLINEABLE_FILE_EXTENSIONS = {"css", "htm", "html", "txt", "properties", "vm", "catalina", "xml", "js", "pdf", "jpg", "jpeg", "png", "gif", "tiff", "bmp"};

    @NonNull
    protected final HttpServletResponse response;

    /**
     * Both stay null until a force method sets them, and null means the value is derived from the
     * filename.
     */
    private String forcedContentType = null;
    private Function<@NonNull String, @NonNull String> forcedContentDispositionGenerator = null;

    public DownloadFileStreamReader forceAttachmentContentDisposition() {
        this.forcedContentDispositionGenerator = HttpHeaderConstants.ContentDisposition.Generator.ATTACHMENT_AND_FILENAME;
        return this;
    }

    public DownloadFileStreamReader forceInlineContentDisposition() {
        this.forcedContentDispositionGenerator = HttpHeaderConstants.ContentDisposition.Generator.INLINE_AND_FILENAME;
        return this;
    }

    public DownloadFileStreamReader forceContentType(String contentTypeForRewrite) {
        this.forcedContentType = contentTypeForRewrite;
        return this;
    }

    /**
     * An IOException whose class simple name is ClientAbortException is swallowed, so the copy
     * just ends. Any other IOException is rethrown unchecked. The streams are closed here and
     * again in read.
     */
    protected void streamInternal(String filename, @Nullable Long size, InputStream inputStream, OutputStream outputStream) {
        try {
            IOUtils.copy(inputStream, outputStream);
            this.response.flushBuffer();
        } catch (IOException e) {
            if ("ClientAbortException".equals(e.getClass().getSimpleName())) {
                return;
            } else {
                throw new RuntimeException(e);
            }
        } finally {
            StreamUtils.quietCloseAll(inputStream, outputStream);
        }
    }

    @Override
    public void read(String filename, @Nullable Long size, InputStream inputStream) {
        // Lowercasing the extension first makes both the content-type lookup and the inline check
        // see report.PDF as report.pdf.
        filename = FileUtils.extensionToLowerCase(filename);

        // Hlavicky
        if (this.forcedContentType != null) {
            response.setContentType(this.forcedContentType);
        } else {
            response.setContentType(ContentTypeUtils.getContentTypeForFilename(filename));
        }
        response.setHeader("Content-Disposition", getContentDispositionValue(filename));

        // content legth (pokud je znama)
        if ((size != null) && (size > 0L)) {
            // A size of 0 is treated like an unknown size, so Content-Length is left unset.
            response.setContentLengthLong(size);
        }

        ServletOutputStream outputStream = null;
        try {
            // The output stream is obtained only after all headers are set, because headers cannot
            // change once body bytes are written.
            outputStream = response.getOutputStream();
            var tm = TimeMeter.start();
            streamInternal(filename, size, inputStream, outputStream);
            log.info("Data transfer of %s took %s.".formatted(filename, tm.elapsedTimeString()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            StreamUtils.quietCloseAll(inputStream, outputStream);
        }
    }

    @NonNull
    private String getContentDispositionValue(String filename) {
        // A forced generator wins. Otherwise scan.jpg yields inline and data.zip yields
        // attachment, each with the filename.
        var contentDispositionGenerator = this.forcedContentDispositionGenerator;
        if (contentDispositionGenerator == null) {
            contentDispositionGenerator = FileUtils.hasOneOfExtensions(filename, INLINEABLE_FILE_EXTENSIONS)
                    ? HttpHeaderConstants.ContentDisposition.Generator.INLINE_AND_FILENAME
                    : HttpHeaderConstants.ContentDisposition.Generator.ATTACHMENT_AND_FILENAME;
        }

        return contentDispositionGenerator.apply(filename);
    }

}
