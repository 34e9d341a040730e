package cz.sollania.portaro.form.editor2.searchoredit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Nepovinné statické parametery pro prohledávání dat pro valueEditor typu <code>SEARCH_OR_EDIT</code>
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface StaticSearchParameters {

    /**
     * Nastavuje kind pozadavku
     */
    String kind() default "";

    /**
     * Nastavuje type pozadavku
     */
    String type() default "";

    /**
     * Nastavuje datasource pozadavku
     */
    String datasource() default "";

    /**
     * Nastavuje subkind pozadavku
     */
    String subkind() default "";

    /**
     * Nastavuje fondType pozadavku
     */
    String fondType() default "";

    /**
     * Nastavuje datasourceGroup pozadavku
     */
    String datasourceGroup() default "";
}
