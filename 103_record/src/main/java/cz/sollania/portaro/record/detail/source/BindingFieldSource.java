/*
 * Field source kind that carries the name of a binding.
 */
package cz.sollania.portaro.record.detail.source;

import lombok.NonNull;

public record BindingFieldSource(@NonNull String bindingName) implements FieldSource {
}
