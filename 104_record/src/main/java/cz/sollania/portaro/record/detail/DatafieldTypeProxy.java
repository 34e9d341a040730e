/*
 * Wraps a `DatafieldType` and forwards every interface method to it through Lombok `@Delegate`,
 * while `equals`, `hashCode` and `toString` are also routed through the wrapped type. Subclasses
 * reach the protected `delegate` and can override individual methods.
 */
package cz.sollania.portaro.record.detail;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.Delegate;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PROTECTED)
@AllArgsConstructor
public class DatafieldTypeProxy implements DatafieldType {

    @Delegate
    @NonNull
    protected final DatafieldType delegate;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any `FieldType` is accepted and judged by `delegate.equals`, so a proxy equals the
        // wrapped type itself; whether another proxy matches depends on the delegate's own
        // `equals`.
        if (o instanceof FieldType that) {
            return delegate.equals(that);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is computed from the delegate alone, matching `equals`, which also looks only
        // at the delegate.
        return Objects.hash(delegate);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

}
