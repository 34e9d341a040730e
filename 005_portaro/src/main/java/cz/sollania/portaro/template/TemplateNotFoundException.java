/*
 * Subtype of the access error, so handlers of TemplateAccessException also catch a missing
 * template.
 */
package cz.sollania.portaro.template;

/**
 * Šablona neexistuje.
 */
public class TemplateNotFoundException extends TemplateAccessException {

    public TemplateNotFoundException(String templateName, Throwable cause) {
        super(templateName, cause);
    }
}
