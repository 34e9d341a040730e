package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Locale;

import lombok.NonNull;

/**
 * Exporter which can also give the export as a string (e.g. html to print).
 */
public interface ToStringExporter<E> extends Exporter<E> {

    String exportToString(@NonNull E object, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale);
}
