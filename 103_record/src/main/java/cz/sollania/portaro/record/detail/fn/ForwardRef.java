/*
 * Restricts forward references to Ref and VectRef, each exposing the LookupDefinition it follows.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.value.FieldValue;

import lombok.NonNull;

public sealed interface ForwardRef<RES extends FieldValue<?,?>> extends ReferringFunction<RES> permits Ref, VectRef {

    @NonNull LookupDefinition pointer();

}
