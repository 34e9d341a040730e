/*
 * Defines a closed set of four field source kinds, of which only the binding kind carries data.
 * The static factories create each kind, and the sealed permits list lets switches over them be
 * exhaustive.
 */
package cz.sollania.portaro.record.detail.source;

import lombok.NonNull;

public sealed interface FieldSource permits BindingFieldSource, CommonFieldSource, FondFieldSource, NativeNameFieldSource {
    static FieldSource common() {
        return new CommonFieldSource();
    }

    static FieldSource binding(@NonNull String bindingName) {
        return new BindingFieldSource(bindingName);
    }

    static FieldSource nativeName() {
        return new NativeNameFieldSource();
    }

    static FieldSource fond() {
        return new FondFieldSource();
    }
}
