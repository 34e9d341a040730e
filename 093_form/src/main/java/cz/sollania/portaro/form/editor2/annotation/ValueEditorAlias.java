/*
 * Runtime annotation naming one ValueEditorAliasType. It can be placed on a field, on another
 * annotation type as a meta-annotation, or on any use of a type, such as a generic argument.
 */
package cz.sollania.portaro.form.editor2.annotation;

import cz.sollania.portaro.form.editor2.ValueEditorAliasType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.ANNOTATION_TYPE;
import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.TYPE_USE;

/**
 * Anotace, umožňující definovat aliasy k existujícím editorům.
 */
@Target({FIELD, ANNOTATION_TYPE, TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValueEditorAlias {

	// This has no default, so every use must name an alias type.
	ValueEditorAliasType value();

}
