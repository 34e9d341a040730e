package cz.sollania.portaro.form.editor2.singleacceptable;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Editor pro výběr jedné hodnoty z množiny přípustných hodnot.
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface SingleAcceptableEditor {

    /**
     * Jméno beany, která dodává hodnoty, mezi kterými uživatel může volit.
     */
    String valuesSourceBean();

    /**
     * Pokud je true, editor se neskryje ani tehdy, když je k dispozici jen jedna hodnota.
     */
    boolean visibleIfSingleValue() default false;

    /**
     * Zda ve výběrové komponentě umožnit vybrat prázdnou hodnotu (tedy vrátit se do stavu nic nevybráno).
     */
    boolean allowSelectNull() default false;

    // Value count from which the editor switches to inline mode; 0 always forces radio buttons.
    int switchToInlineModeThreshold() default SingleAcceptableValueEditor.DEFAULT_SWITCH_TO_INLINE_MODE_THRESHOLD;

    // Common editor options applied after the editor-specific ones.
    EditorOptions editorOptions() default @EditorOptions;

}
