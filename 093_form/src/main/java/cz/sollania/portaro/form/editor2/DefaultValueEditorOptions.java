/*
 * Editor options holding no values; any two instances compare equal.
 */
package cz.sollania.portaro.form.editor2;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class DefaultValueEditorOptions implements ValueEditorOptions {
}
