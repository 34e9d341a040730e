/*
 * Builds links to the export page for one object. Each descriptor becomes a URL carrying the
 * object's string form and the descriptor id as query parameters. Descriptors that carry a note
 * get a link with that note.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.commons.web.StaticLinkWithNote;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.NonNull;

/**
 * Odkazy na stránku exportu (/export?object=...&target=...).
 */
public class ExportUrls {

    public static final String EXPORT_PATH = "/export";

    public static String getExportUrl(@NonNull ExportDescriptor exportDescriptor, @NonNull String serverUrl, @NonNull Object object) {
        // Both values are form-encoded as UTF-8, so object "a b" with id "pdf" gives serverUrl +
        // "/export?object=a+b&target=pdf"; serverUrl is prepended unchanged.
        return serverUrl + EXPORT_PATH
               + "?object=" + URLEncoder.encode(object.toString(), StandardCharsets.UTF_8)
               + "&target=" + URLEncoder.encode(exportDescriptor.getId(), StandardCharsets.UTF_8);
    }

    public static List<Link> getExportLinks(@NonNull List<? extends ExportDescriptor> exportDescriptors, @NonNull String serverUrl, @NonNull Object object) {
        // Keeps the descriptors' order, and Stream.toList makes the returned list unmodifiable.
        return exportDescriptors.stream()
                .<Link>map(exportDescriptor -> exportDescriptor instanceof NotedExportDescriptor noted
                        ? new StaticLinkWithNote(getExportUrl(noted, serverUrl, object), noted.getText(), noted.getNote())
                        : new StaticLink(getExportUrl(exportDescriptor, serverUrl, object), exportDescriptor.getText()))
                .toList();
    }
}
