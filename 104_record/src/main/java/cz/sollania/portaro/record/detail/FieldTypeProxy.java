/*
 * Field type wrapper that forwards all FieldType methods to the wrapped type and also compares,
 * hashes and prints as that type, so a proxy and its delegate count as equal.
 */
package cz.sollania.portaro.record.detail;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Delegate;

@RequiredArgsConstructor
public class FieldTypeProxy implements FieldType {

	@NonNull
	@Delegate
	protected final FieldType delegate;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any FieldType argument, proxy or not, is compared through the delegate's own equals.
        if (o instanceof FieldType that) return delegate.equals(that);
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(delegate);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
