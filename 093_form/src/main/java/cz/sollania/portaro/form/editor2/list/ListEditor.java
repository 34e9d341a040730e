package cz.sollania.portaro.form.editor2.list;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link ValueEditor} for a {@link java.util.List} field
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface ListEditor {

    /**
     * Bean name which returns {@link cz.sollania.portaro.form.editor2.list.ListValueEditorOptions#newItemPrototype} object prototype.
     *
     * @return prototype bean name
     */
    String prototypeBeanName() default "";

    /**
     * Whether a new item should not be created automatically when the list is required.
     *
     * @return true to not auto create a new item
     */
    boolean dontAutoCreateNewItemIfRequired() default false;

    /**
     * Opak {@link #dontAutoCreateNewItemIfRequired()}: false = u povinneho seznamu se nova polozka automaticky nevytvari.
     */
    boolean autoCreateNewItemIfRequired() default true;

    /**
     * Configured options
     *
     * @return editor options
     */
    EditorOptions editorOptions() default @EditorOptions;
}
