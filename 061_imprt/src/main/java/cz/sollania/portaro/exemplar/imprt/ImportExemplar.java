/*
 * Holds one imported exemplar's access number, signature and bar code, each optional.
 */
package cz.sollania.portaro.exemplar.imprt;

import org.springframework.lang.Nullable;

public record ImportExemplar(@Nullable String accessNumber, @Nullable String signature, @Nullable String barCode) {
}
