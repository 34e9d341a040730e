/*
 * Jackson serializer that writes each Text as a JSON string localized for the current web request.
 * The locale and department are read from the injected request through the two resolvers, and the
 * translator turns the text into a string. When no request is bound to the thread, or translation
 * yields nothing, Text.getFallbackMessageOrTostring supplies the written value instead.
 */
package cz.sollania.portaro.localization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Locale;

import lombok.NonNull;

import org.springframework.web.context.request.RequestContextHolder;

/**
 * Writes a text as a string translated to the locale and department of the current request.
 * Outside of a request (e.g. a scheduled job) the text is written untranslated (its fallback or
 * message code).
 */
public class LocalizingTextJsonSerializer extends StdSerializer<Text> {

    @NonNull private final Translator<Department> translator;
    @NonNull private final WebResolver<Locale> localeWebResolver;
    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    /**
     * This request is used only when the current thread has request attributes; outside a request
     * it is never consulted.
     */
    @NonNull private final HttpServletRequest httpServletRequest;

    public LocalizingTextJsonSerializer(@NonNull Translator<Department> translator,
                                        @NonNull WebResolver<Locale> localeWebResolver,
                                        @NonNull WebResolver<Department> currentDepartmentWebResolver,
                                        @NonNull HttpServletRequest httpServletRequest) {
        super(Text.class);
        this.translator = translator;
        this.localeWebResolver = localeWebResolver;
        this.currentDepartmentWebResolver = currentDepartmentWebResolver;
        this.httpServletRequest = httpServletRequest;
    }

    @Override
    public void serialize(Text text, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(localize(text));
    }

    private String localize(Text text) {
        // RequestContextHolder returns null when no request is bound to the current thread.
        // Checking it first keeps the resolvers from reading the request outside a request.
        if (RequestContextHolder.getRequestAttributes() == null) {
            return Text.getFallbackMessageOrTostring(text, "");
        }
        Department department = currentDepartmentWebResolver.resolve(httpServletRequest);
        Locale locale = localeWebResolver.resolve(httpServletRequest);
        // tryLocalize can return empty; the same fallback as outside a request is then written, so
        // the serializer always writes a string.
        return text.tryLocalize(translator, department, locale)
                .orElseGet(() -> Text.getFallbackMessageOrTostring(text, ""));
    }
}
