/*
 * Decorates an exporter so that the security manager checks the configured action on the object
 * before the wrapped exporter runs, and only a passing check lets any data reach the stream
 * consumer.
 */
package cz.sollania.portaro.security.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.SecurityManager;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Exports only when the current user may perform the action on the exported object.
 */
@RequiredArgsConstructor
public class SecuredExporter<E> implements Exporter<E> {

    @NonNull private final Exporter<E> delegate;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final Action<E> action;

    @Override
    public void export(@NonNull E object, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        // Runs before the delegate; when the check throws, the delegate is never called, so
        // nothing is written to the stream consumer.
        securityManager.throwIfCannot(action, currentAuth, ctx, object);
        delegate.export(object, currentAuth, ctx, locale, streamConsumer);
    }

    @Override
    public TypeDescriptor getType() {
        // Reports the delegate's type, so the wrapper can stand wherever the wrapped exporter is
        // expected.
        return delegate.getType();
    }
}
