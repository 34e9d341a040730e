package cz.sollania.portaro.record.export.exportable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sloupec exportu: z jakého pole záznamu se hodnota plní (např. "d1003.a", "fond", "rid").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.RECORD_COMPONENT, ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface ExportColumn {

    String field();

    /**
     * Jméno beanu převodníku hodnoty; prázdné = bez převodu.
     */
    String converterBean() default "";

}
