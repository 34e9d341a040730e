/*
 * Runtime-retained marker that reflection reads from a field, method or type use to configure a
 * signature editor. Its nested editor options default to the EditorOptions annotation's own
 * defaults.
 */
package cz.sollania.portaro.form.editor2.signature;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Anotace pro nastaveni editoru podpisu (signature)
 */
@ValueEditor
@Target({
    ElementType.FIELD,
    ElementType.METHOD,
    ElementType.TYPE_USE
})
@Retention(RetentionPolicy.RUNTIME)
public @interface SignatureEditor
{
    EditorOptions editorOptions() default @EditorOptions;

    String canDoActionProviderBean() default "";
}
