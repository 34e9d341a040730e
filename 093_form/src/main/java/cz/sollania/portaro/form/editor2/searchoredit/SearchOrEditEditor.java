package cz.sollania.portaro.form.editor2.searchoredit;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Adnotace označující text pole rozšířená o možnost zadej výrazu pro vyhledání samotného prvku
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface SearchOrEditEditor {

    /**
     * Statické hodnoty pro načítání výsledků
     */
    StaticSearchParameters staticSearchParameters() default @StaticSearchParameters;

    /**
     * Upřesňuje, zda-li po každé běžné změně daného pole se má okamžitě zavolat vyhledávání.
     * Výchozí hodnota je <code>false</code>
     */
    boolean immediatelyTriggerSearch() default false;

    /**
     * Další nastavení k editoru
     */
    EditorOptions editorOptions() default @EditorOptions;
}
