/*
 * Renders Velocity templates for a department and returns the output text. Both build overloads
 * and buildStringTemplate first pass the caller's model through fillModel, which copies it and
 * adds shared helpers and department-specific values, then render into a StringWriter. The
 * overload without a locale looks up the department's default locale and delegates to the one with
 * a locale. Velocity exceptions are rethrown as the template package's own exception types, tagged
 * with the engine name and the template id. DateFormatter is handed to templates as "datePattern"
 * so that one pattern can format Date, Instant and LocalDate values.
 */
package cz.sollania.portaro.template.velocity;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.StringToDoubleConverter;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.search.UntypedSearcherFactory;
import cz.sollania.portaro.template.TemplateAccessException;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.TemplateMethodInvocationException;
import cz.sollania.portaro.template.TemplateNotFoundException;
import cz.sollania.portaro.template.TemplateParseException;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.tools.generic.EscapeTool;
import org.apache.velocity.tools.generic.NumberTool;

@AllArgsConstructor
public class VelocityTemplateEngine implements TemplateEngine {

    /**
     * Prefixed to the template id or log tag in exception messages so the failing engine can be
     * identified.
     */
    private static final String ENGINE_NAME = "velocity";
    
    /**
     * Day and month are not zero-padded and the year has four digits; both formatters inside
     * DateFormatter are built from this pattern.
     */
    public static final String DATE_FORMAT_PATTERN = "d.M.yyyy";

    // ===============================================
    
    @NonNull
    private final VelocityEngine velocityEngine;

    /**
     * Exposed to templates unchanged as "translator".
     */
    @NonNull
    private final Translator<Department> translator;

    /**
     * Resolved per render for the current department and exposed as "serverUrl".
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    
    @NonNull
    private final Provider<@NonNull String> publicContextPath;
    
    /**
     * Supplies the locale when a caller uses the build overload without one.
     */
    @NonNull
    private final ContextualProvider<Department, Locale> defaultLocaleProvider;
    
    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    
    /**
     * Creates the per-render "searcher", bound to the department and locale.
     */
    @NonNull
    private final UntypedSearcherFactory untypedSearcherFactory;
    
    // ===============================================

    @Override
    public String build(
            // input
            @NonNull TemplateDescriptor template,
            @NonNull Department department,
            @NonNull Map<String, Object> model // all variables and their values
    ) throws TemplateAccessException, TemplateParseException, TemplateMethodInvocationException {
        return build(template, department, model, defaultLocaleProvider.getOn(department));
    }

    @Override
    public String build(
            // input
            @NonNull TemplateDescriptor templateDesc,
            @NonNull Department department,
            @NonNull Map<String, Object> model, // all variables and their values
            @NonNull Locale locale
    ) throws TemplateAccessException, TemplateParseException, TemplateMethodInvocationException {
        
        // Reassigning to fillModel's copy leaves the caller's map untouched; where keys clash,
        // fillModel's entries replace the caller's values.
        model = fillModel(model, department, locale);
        
        StringWriter writer = new StringWriter();
        VelocityContext velocityContext = new VelocityContext(model);

        // merge template with model values
        try {
            // The location combines the department id with the descriptor, so the engine's
            // resource loader resolves a department-specific template.
            String templateLocation = TemplateDescriptor.createDepartmentedLocation(department.getId(), templateDesc);
            // Template files are read as UTF-8.
            velocityEngine.mergeTemplate(templateLocation, StandardCharsets.UTF_8.name(), velocityContext, writer);
            
        } catch (ResourceNotFoundException e) {
            // Only the template id is passed here, not the engine name.
            throw new TemplateNotFoundException(templateDesc.getId(), e);
        } catch (ParseErrorException e) {
            throw new TemplateParseException(ENGINE_NAME + " " + templateDesc.getId(), e);
        } catch (MethodInvocationException e) {
            throw new TemplateMethodInvocationException(ENGINE_NAME + " " + templateDesc.getId(), e);
        } catch (DataAccessException e) {
            // Data-access failures raised during the merge are rethrown as template access errors.
            throw new TemplateAccessException(ENGINE_NAME + " " + templateDesc.getId(), e);
        }

        // The rendered text goes through StringUtil.trimOrLetNull and is not returned raw.
        return StringUtil.trimOrLetNull(writer.toString());
    }

    @Override
    public String buildStringTemplate(
            // input
            @NonNull String stringTemplate,
            @NonNull Department department,
            @NonNull Map<String, Object> model, // all variables and their values
            @NonNull Locale locale
    ) throws TemplateParseException, TemplateMethodInvocationException {

        // An inline template has no id, so this tag serves as Velocity's template name and appears
        // in exception messages.
        String logTag = "custom-string-template";  // technical name used for logging
        
        model = fillModel(model, department, locale);
        
        VelocityContext velocityContext = new VelocityContext(model);

        StringWriter writer = new StringWriter();
        try {
            // evaluate parses the string directly instead of loading a resource, which is why
            // there is no not-found case here.
            velocityEngine.evaluate(velocityContext, writer, logTag, stringTemplate);
            
        } catch (ParseErrorException e) {
            throw new TemplateParseException(ENGINE_NAME + " " + logTag, e);
        } catch (MethodInvocationException e) {
            throw new TemplateMethodInvocationException(ENGINE_NAME + " " + logTag, e);
        }

        return StringUtil.trimOrLetNull(writer.toString());
    }

    private Map<String, Object> fillModel(
            // input
            @NonNull Map<String, Object> model, // all variables and their values
            @NonNull Department currentDepartment,
            @NonNull Locale locale            
    ) {
        // Built-in entries are put after the copy is made, so a caller cannot override names such
        // as "locale" or "searcher".
        Map<String, Object> finalModel = new HashMap<>(model);
        
        // universal conversions
        finalModel.put("numbertool", new NumberTool());
        finalModel.put("toNumberConverter", new StringToDoubleConverter());
        finalModel.put("escapetool", new EscapeTool());
        // Taken once per render, so every use within one template sees the same instant.
        finalModel.put("currentDate", Instant.now());
        // A new formatter is made on each render, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between renders.
        finalModel.put("datePattern", DateFormatter.ofPattern(DATE_FORMAT_PATTERN));
        finalModel.put("translator", translator);
        finalModel.put("calendar", Calendar.getInstance());
        // current department
        finalModel.put("currentDepartment", currentDepartment);
        finalModel.put("serverUrl", serverUrlProvider.getOn(currentDepartment));
        finalModel.put("contextPath", publicContextPath.get());
        finalModel.put("library", systemInstitutionProvider.getOn(currentDepartment));
        // Unlike the other helpers, the searcher depends on both the department and the locale.
        finalModel.put("searcher", untypedSearcherFactory.create(currentDepartment, locale));
        // locale
        finalModel.put("locale", locale);
        // template constants
        finalModel.put("default", "");
        finalModel.put("nl", "\n");    
        
        return finalModel;
    }
    
    /**
     * The constructor is private, so instances come only from ofPattern.
     */
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static class DateFormatter {
        
        @NonNull
        private final DateFormat dateFormat;
        @NonNull
        private final DateTimeFormatter dateTimeFormatter;
        
        public static DateFormatter ofPattern(@NonNull String pattern) {            
            // Both formatters get the same pattern; d, M and yyyy have the same meaning in both
            // APIs, so the overloads produce matching text.
            return new DateFormatter(new SimpleDateFormat(pattern), DateTimeFormatter.ofPattern(pattern));
        }
        
        // format
        
        public String format(@NonNull Date date) {
            return dateFormat.format(date);
        }
        
        public String format(@NonNull Instant date) {
            // An Instant has no calendar fields, so it is placed in the JVM's default zone first;
            // the printed day therefore depends on the server's zone setting.
            return dateTimeFormatter.format(date.atZone(ZoneId.systemDefault()));
        }
        
        public String format(@NonNull LocalDate date) {
            // A LocalDate already holds day, month and year, which is all the pattern needs, so no
            // zone is involved.
            return dateTimeFormatter.format(date);
        }
        
    }
    
}
