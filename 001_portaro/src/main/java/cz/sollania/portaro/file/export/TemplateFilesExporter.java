/*
 * Renders the given files into one templated HTML string with each file's data embedded inline,
 * and can stream that string out under a fixed filename. exportToString reads every file's data in
 * full through the streamer, builds a map from file id to a base64 data URL, and passes it with
 * the file list to the template engine. export only wraps exportToString, so both paths produce
 * the same output.
 */
package cz.sollania.portaro.file.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.ToStringExporter;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Builds a html page of the given files by a template (e.g. to print them). The template gets the
 * files ("files") and their data as data urls by file id ("fileDataUrls").
 */
@RequiredArgsConstructor
public class TemplateFilesExporter implements ToStringExporter<List<IdentifiedFile>> {

    @NonNull private final String filename;
    @NonNull private final TemplateDescriptor template;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final FileDataStreamer fileDataStreamer;

    @Override
    public String exportToString(@NonNull List<IdentifiedFile> files, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale) {
        // A LinkedHashMap keeps the entries in the order of the input list; if the list holds the
        // same id twice, the later entry overwrites the earlier one.
        Map<Long, String> fileDataUrls = new LinkedHashMap<>();
        for (IdentifiedFile file : files) {
            fileDataStreamer.streamData(file.getId(), null, (streamInfo, stream) -> {
                try {
                    // The MIME type is guessed only from the filename's extension, so a file
                    // without a known extension falls back to application/octet-stream below.
                    String mimeType = URLConnection.guessContentTypeFromName(streamInfo.filename());
                    // The whole stream is read into memory and base64 encoded, so the page grows
                    // by about four thirds of the total file size.
                    fileDataUrls.put(file.getId(), "data:" + (mimeType == null ? "application/octet-stream" : mimeType) + ";base64," + Base64.getEncoder().encodeToString(stream.readAllBytes()));
                } catch (IOException e) {
                    // The IOException is rethrown unchecked so that it can leave the callback and
                    // abort the whole export.
                    throw new UncheckedIOException(e);
                }
            });
        }
        // Map.of rejects null values, which neither value here can be.
        return templateEngine.build(template, currentAuth, ctx, Map.of("files", files, "fileDataUrls", fileDataUrls), locale);
    }

    @Override
    public void export(@NonNull List<IdentifiedFile> files, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        // The string is built completely first and then handed to the consumer under the
        // configured filename.
        FileStreamConsumer.streamString(streamConsumer, filename, exportToString(files, currentAuth, ctx, locale));
    }

    @Override
    public TypeDescriptor getType() {
        // Describes the accepted input as a List of IdentifiedFile, so callers can check or
        // convert values before export.
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(IdentifiedFile.class));
    }
}
