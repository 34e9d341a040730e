/*
 * Marks a field, method or type use for a URL editor. Prefix and suffix are SpEL templates that
 * the resolver evaluates against the form object; the empty default means none, and
 * includePrefixAndSuffixToModel is read only when one of them is non-empty.
 */
package cz.sollania.portaro.form.editor2.text;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface UrlEditor {

    String prefix() default "";

    String suffix() default "";

    boolean includePrefixAndSuffixToModel() default false;

    EditorOptions editorOptions() default @EditorOptions();

    String modifierBean() default "";

}
