/*
 * Unchecked error for a template that cannot be loaded. Its message joins the template name and
 * the message of the cause.
 */
package cz.sollania.portaro.template;

/**
 * Šablonu nelze načíst.
 */
public class TemplateAccessException extends RuntimeException {

    public TemplateAccessException(String templateName, Throwable cause) {
        super("Template %s: %s".formatted(templateName, cause.getMessage()), cause);
    }
}
