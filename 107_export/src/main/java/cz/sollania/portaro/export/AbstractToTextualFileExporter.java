package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * Exporter which makes the export as text and writes it (UTF-8) into a file of the given name.
 */
@RequiredArgsConstructor
public abstract class AbstractToTextualFileExporter<E> implements ToStringExporter<E> {

    private static final String UTF_BOM = "\uFEFF";

    @NonNull private final String filename;

    /**
     * Whether the file starts with the UTF byte order mark (spreadsheet programs then detect the encoding).
     */
    @Setter private boolean prependUtfBom = false;

    @Override
    public void export(@NonNull E object, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        String text = exportToString(object, currentAuth, ctx, locale);
        FileStreamConsumer.streamString(streamConsumer, filename, prependUtfBom ? UTF_BOM + text : text);
    }
}
