package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;

import java.util.Locale;

import lombok.NonNull;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Exports the object (e.g. a list of loans) into a file written to the stream consumer.
 *
 * @param <E> type of the exported object
 */
public interface Exporter<E> {

    void export(@NonNull E object, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer);

    /**
     * Type of the exported object, to which a request value is converted before export.
     */
    TypeDescriptor getType();
}
