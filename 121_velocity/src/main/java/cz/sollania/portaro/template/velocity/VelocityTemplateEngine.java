/*
 * Renders either a named template or an inline template string with Velocity and returns the text
 * after StringUtil.trimOrLetNull. Both paths copy the caller's model and add shared helpers and
 * department-specific values in fillModel. They then render into a StringWriter and turn Velocity
 * exceptions into the project's template exceptions. The short build overload uses the
 * department's default locale. Named templates are resolved by a location built from the
 * department id and the descriptor. The nested DateFormatter, StringFormatter and NumberFormatter
 * are what templates reach through model keys.
 */
package cz.sollania.portaro.template.velocity;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.StringToDoubleConverter;
import cz.sollania.portaro.commons.localization.TranslationResolver;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.localization.ViewTranslator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.search.factory.VelocitySearcherFactory;
import cz.sollania.portaro.template.TemplateAccessException;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.TemplateMethodInvocationException;
import cz.sollania.portaro.template.TemplateNotFoundException;
import cz.sollania.portaro.template.TemplateParseException;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.tools.generic.EscapeTool;
import org.apache.velocity.tools.generic.NumberTool;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class VelocityTemplateEngine implements TemplateEngine {

    /**
     * Prefixes every exception message so the failing engine and template can be identified.
     */
    private static final String ENGINE_NAME = "velocity";
    /**
     * Both SimpleDateFormat and DateTimeFormatter compile this pattern, so it must be valid in
     * both syntaxes. It prints the day and month without padding and a four-digit year, for
     * example "5.3.2024".
     */
    public static final String DATE_FORMAT_PATTERN = "d.M.yyyy";

    @NonNull VelocityEngine velocityEngine;

    @NonNull Translator<Department> translator;
    @NonNull TranslationResolver<Department> translationResolver;
    @NonNull ContextualProvider<Department, @NonNull String> serverUrlProvider;
    @NonNull Provider<@NonNull String> publicContextPath;
    @NonNull ContextualProvider<Department, @NonNull Locale> defaultLocaleProvider;
    @NonNull ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    @NonNull VelocitySearcherFactory velocitySearcherFactory;

    @Override
    public String build(@NonNull TemplateDescriptor template,
                        @NonNull UserAuthentication currentAuth,
                        @NonNull Department ctx,
                        @NonNull Map<String, Object> model)
            throws TemplateAccessException, TemplateParseException, TemplateMethodInvocationException {
        // The locale is resolved per department, so two departments can render the same template
        // in different languages.
        return build(template, currentAuth, ctx, model, defaultLocaleProvider.getOn(ctx));
    }

    @Override
    public String build(@NonNull TemplateDescriptor templateDesc,
                        @NonNull UserAuthentication currentAuth,
                        @NonNull Department ctx,
                        @NonNull Map<String, Object> model,
                        @NonNull Locale locale)
            throws TemplateAccessException, TemplateParseException, TemplateMethodInvocationException {
        // The model is reassigned to a copy, so the caller's map is never modified. Helper keys
        // overwrite caller entries that have the same name.
        model = fillModel(model, currentAuth, ctx, locale);

        StringWriter writer = new StringWriter();
        VelocityContext velocityContext = new VelocityContext(model);
        try {
            // Adding the department id to the location lets one descriptor resolve to a
            // per-department template. Velocity passes this string as the source to the resource
            // loader.
            String templateLocation = TemplateDescriptor.createDepartmentedLocation(ctx.getId(), templateDesc);
            velocityEngine.mergeTemplate(templateLocation, StandardCharsets.UTF_8.name(), velocityContext, writer);
        } catch (ResourceNotFoundException e) {
            throw new TemplateNotFoundException(templateDesc.getId(), e);
        } catch (ParseErrorException e) {
            throw new TemplateParseException(ENGINE_NAME + " " + templateDesc.getId(), e);
        } catch (MethodInvocationException e) {
            throw new TemplateMethodInvocationException(ENGINE_NAME + " " + templateDesc.getId(), e);
        } catch (DataAccessException e) {
            throw new TemplateAccessException(ENGINE_NAME + " " + templateDesc.getId(), e);
        }
        return StringUtil.trimOrLetNull(writer.toString());
    }


    @Override
    public String buildStringTemplate(@NonNull String stringTemplate,
                                      @NonNull UserAuthentication currentAuth,
                                      @NonNull Department ctx,
                                      @NonNull Map<String, Object> model,
                                      @NonNull Locale locale)
            throws TemplateParseException, TemplateMethodInvocationException {
        // Velocity uses this name in its log and error messages for the inline template, and it is
        // reused in the exceptions below.
        String logTag = "custom-string-template";
        model = fillModel(model, currentAuth, ctx, locale);

        VelocityContext velocityContext = new VelocityContext(model);
        StringWriter writer = new StringWriter();
        try {
            // evaluate parses the string directly without the resource loader, so there is no
            // not-found or data-access case to catch.
            velocityEngine.evaluate(velocityContext, writer, logTag, stringTemplate);
        } catch (ParseErrorException e) {
            throw new TemplateParseException(ENGINE_NAME + " " + logTag, e);
        } catch (MethodInvocationException e) {
            throw new TemplateMethodInvocationException(ENGINE_NAME + " " + logTag, e);
        }
        return StringUtil.trimOrLetNull(writer.toString());
    }

    private Map<String, Object> fillModel(@NonNull Map<String, Object> model,
                                          @NonNull UserAuthentication currentAuth,
                                          @NonNull Department ctx,
                                          @NonNull Locale locale) {
        Map<String, Object> finalModel = new HashMap<>(model);

        // The tools and formatters are created fresh for each render. NumberFormatter is bound to
        // the render locale.
        finalModel.put("numbertool", new NumberTool());
        finalModel.put("numberFormatter", new NumberFormatter(locale));
        finalModel.put("toNumberConverter", new StringToDoubleConverter());
        finalModel.put("escapetool", new EscapeTool());
        // Captured once, so every use within one render sees the same instant.
        finalModel.put("currentDate", Instant.now());
        // A new instance is built for each render because SimpleDateFormat is not thread-safe and
        // must not be shared across concurrent renders.
        finalModel.put("datePattern", DateFormatter.ofPattern(DATE_FORMAT_PATTERN));
        finalModel.put("stringFormatter", StringFormatter.INSTANCE);

        finalModel.put("translator", new ViewTranslator(ctx, locale, translationResolver, translator));

        // Calendar.getInstance uses the JVM default zone and locale, not the render locale.
        finalModel.put("calendar", Calendar.getInstance());
        finalModel.put("currentDepartment", ctx);
        finalModel.put("serverUrl", serverUrlProvider.getOn(ctx));
        finalModel.put("contextPath", publicContextPath.get());
        finalModel.put("library", systemInstitutionProvider.getOn(ctx));
        // The searcher is bound to the current user, department and locale, so template searches
        // run as that user.
        finalModel.put("searcher", velocitySearcherFactory.create(currentAuth, ctx, locale));

        finalModel.put("locale", locale);

        // These are plain string constants that templates can use as an empty fallback and as a
        // line break.
        finalModel.put("default", "");
        finalModel.put("nl", "\n");

        return finalModel;
    }

    /**
     * Formats {@link Date}, {@link Instant} and {@link LocalDate} values with a single pattern.
     */
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public static class DateFormatter {

        @NonNull DateFormat dateFormat;
        @NonNull DateTimeFormatter dateTimeFormatter;

        public static DateFormatter ofPattern(@NonNull String pattern) {
            // The same pattern is compiled twice: once for legacy Date values and once for
            // java.time values.
            return new DateFormatter(new SimpleDateFormat(pattern), DateTimeFormatter.ofPattern(pattern));
        }

        public String format(@NonNull Date date) {
            return dateFormat.format(date);
        }

        public String format(@NonNull Instant date) {
            // An Instant has no day, month or year fields, so it is placed in the system default
            // zone first. Without that, DateTimeFormatter throws UnsupportedTemporalTypeException.
            return dateTimeFormatter.format(date.atZone(ZoneId.systemDefault()));
        }

        public String format(@NonNull LocalDate date) {
            return dateTimeFormatter.format(date);
        }
    }

    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    public static class StringFormatter {

        /**
         * Templates call the static method through this shared instance, which is put in the model
         * under "stringFormatter".
         */
        public static final StringFormatter INSTANCE = new StringFormatter();

        public static String javaNewlinesToHtml(@NonNull String input) {
            // Only "\n" is replaced, so in "\r\n" input the "\r" stays in front of each "<br/>".
            return input.replace("\n", "<br/>");
        }
    }

    /**
     * Locale-aware number formatting; Czech and Slovak use a comma as decimal separator and a space for grouping.
     */
    @FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public static class NumberFormatter {

        /**
         * The set holds the Czech and Slovak languages, which get a comma decimal separator and
         * space grouping in format.
         */
        public static final Set<String> DASH_DECIMAL_SEPARATOR_LANGUAGES = Set.of(CoreConstants.Locales.CS.getLanguage(), CoreConstants.Locales.SK.getLanguage());

        @NonNull Locale locale;

        public String formatDecimal(@NonNull Number number, int fractionDigits) {
            // With fractionDigits 2 the pattern is "#,##0.00", so 1234.5 in Czech prints "1
            // 234,50". A negative count makes String.repeat throw IllegalArgumentException.
            return format("#,##0." + "0".repeat(fractionDigits), fractionDigits, number);
        }

        public String formatInteger(@NonNull Number number) {
            // The value is checked to be integral first, so a value such as 2.5 is not silently
            // rounded.
            NumberUtil.requireInteger(number, () -> "Number should be integer (without decimal places), but is %s".formatted(number));
            return format("#,##0", 0, number);
        }

        private String format(String pattern, int fractionDigits, Number number) {
            // The symbols are built for each call from the stored locale. Languages outside the
            // set keep their locale's own separators.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
            if (DASH_DECIMAL_SEPARATOR_LANGUAGES.contains(locale.getLanguage())) {
                symbols.setDecimalSeparator(',');
                // This is an ordinary space, not the no-break space some JDK locale data uses for
                // grouping.
                symbols.setGroupingSeparator(' ');
            }
            DecimalFormat df = new DecimalFormat(pattern, symbols);
            // Setting the minimum and maximum to the same value fixes the number of decimals.
            // DecimalFormat rounds HALF_EVEN by default, so 2.5 with 0 digits prints "2".
            df.setMinimumFractionDigits(fractionDigits);
            df.setMaximumFractionDigits(fractionDigits);
            // A pattern ending in the separator ("#,##0." for no digits) would always print it.
            df.setDecimalSeparatorAlwaysShown(false);
            return df.format(number);
        }
    }
}
