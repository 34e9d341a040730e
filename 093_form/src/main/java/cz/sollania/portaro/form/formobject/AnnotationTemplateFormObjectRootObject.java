/*
 * Immutable value object that wraps one required form object; Lombok's null check makes the
 * constructor throw on null, and its parameter is published under the name formObject.
 */
package cz.sollania.portaro.form.formobject;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@ToString
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("formObject")))
public class AnnotationTemplateFormObjectRootObject {
    @NonNull
    Object formObject;
}
