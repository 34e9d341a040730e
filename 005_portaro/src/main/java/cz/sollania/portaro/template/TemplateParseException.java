/*
 * Unchecked error for template syntax that cannot be parsed, carrying the template name and the
 * cause.
 */
package cz.sollania.portaro.template;

/**
 * Šablona má chybnou syntaxi.
 */
public class TemplateParseException extends RuntimeException {

    public TemplateParseException(String templateName, Throwable cause) {
        super("Template %s: %s".formatted(templateName, cause.getMessage()), cause);
    }
}
