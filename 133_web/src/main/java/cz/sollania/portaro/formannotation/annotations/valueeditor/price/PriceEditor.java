package cz.sollania.portaro.formannotation.annotations.valueeditor.price;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Editor ceny: castka a mena vybrana z hodnot beany valuesSourceBean.
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface PriceEditor {

    /**
     * Jméno beany, která dodává měny, mezi kterými uživatel může volit.
     */
    String valuesSourceBean();

    EditorOptions editorOptions() default @EditorOptions;

}
