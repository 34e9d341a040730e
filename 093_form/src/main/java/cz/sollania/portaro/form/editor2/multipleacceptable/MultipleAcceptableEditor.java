package cz.sollania.portaro.form.editor2.multipleacceptable;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * TYPE_USE lets the annotation sit on a type argument, found only when the resolver searches type
 * annotations.
 */
@Target({
        ElementType.FIELD,
        ElementType.METHOD,
        ElementType.TYPE_USE })
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface MultipleAcceptableEditor {

    /**
     * Defines where to obtain all acceptable values for this editor.
     * <p>
     * This property takes a Spring Bean name as its value.</p>
     * <p>
     * The referred bean must implement one of following:
     *     <ul>
     *         <li> {@link cz.sollania.portaro.form.property.AcceptableValuesResolver}
     *         <li> {@link cz.sollania.portaro.commons.object.AllValuesProvider}
     *         <li> {@link cz.sollania.portaro.commons.contextual.ContextualProvider} The method getOn is called with the current department.
     * </ul>
     */
    String valuesSourceBean();

    /**
     * 0 = disabled
     */
    int showFirstCount() default 0;

    // Passed to the editor options as given; the resolver does not read it.
    boolean reorderable() default false;

    // When false, the editor reports itself hidden unless more than one acceptable value exists.
    boolean visibleIfSingleValue() default false;

    /**
     * Options count threshold for switching to inline mode.
     */
    int switchToInlineModeThreshold() default MultipleAcceptableValueEditor.DEFAULT_SWITCH_TO_INLINE_MODE_THRESHOLD;

    // Copied into the editor options unchanged.
    boolean emptyAsNull() default false;

    EditorOptions editorOptions() default @EditorOptions;

}
