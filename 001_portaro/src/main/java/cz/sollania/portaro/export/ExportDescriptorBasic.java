/*
 * Immutable export descriptor with a non-null id and display text, left non-final so it can be
 * subclassed.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;
import lombok.experimental.NonFinal;
import lombok.Value;

@Value
@NonFinal
public class ExportDescriptorBasic implements ExportDescriptor {

    @NonNull String id;

    @NonNull Text text;
}
