package cz.sollania.portaro.template;

/**
 * Šablona neexistuje.
 */
public class TemplateNotFoundException extends TemplateAccessException {

    public TemplateNotFoundException(String templateName, Throwable cause) {
        super("Template %s: %s".formatted(templateName, cause.getMessage()), cause);
    }
}
