/*
 * Exports an object named by a request string through an exporter chosen by the target name. Both
 * parameters are checked for XSS first. The object string is then converted by the
 * ConversionService to the type the chosen exporter declares. Targets containing "-print" render
 * the export as text inside the print page layout and need a ToStringExporter. All other targets
 * stream the export into the servlet response as a download.
 */
package cz.sollania.portaro.view.web.page;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.DownloadFileStreamConsumer;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.export.ExporterResolver;
import cz.sollania.portaro.export.ToStringExporter;
import cz.sollania.portaro.web.GenericPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@RequiredArgsConstructor
@RequestMapping("/export")
public class ExportPageController extends GenericPageController {

    @NonNull private final ConversionService conversionService;
    @NonNull private final ExporterResolver exporterResolver;
    @NonNull private final ModelAndPageViewFactory modelAndPageViewFactory;

    @SuppressWarnings({"unchecked", "rawtypes", "null"})
    @RequestMapping
    public ModelAndView export(@RequestParam("object") String object,
                               @RequestParam("target") String target,
                               @CurrentDepartment Department ctx,
                               UserAuthentication currentAuth,
                               Locale locale,
                               HttpServletRequest request,
                               HttpServletResponse response)
    {
        StringUtil.throwIfXss(object);
        StringUtil.throwIfXss(target);

        Exporter exporter = exporterResolver.resolveExporter(target);
        TypeDescriptor targetType = exporter.getType();
        // Conversion runs from the String's own type descriptor to the exporter's declared type. A
        // null result fails here with NullPointerException, before any exporter code runs.
        Object converted = Objects.requireNonNull(conversionService.convert(object, TypeDescriptor.forObject(object), targetType));

        // Any target containing "-print" anywhere, not only as a suffix, takes this branch. The
        // Assert turns a non-string exporter into IllegalArgumentException before the cast.
        if (target.contains("-print")) {
            Assert.isInstanceOf(ToStringExporter.class, exporter);
            String exportContent = ((ToStringExporter) exporter).exportToString(converted, currentAuth, ctx, locale);
            return returnPrintView(exportContent, ctx, request);
        }

        // The exporter writes straight into the response through the consumer. The null return
        // supplies no view, since the body is the download itself.
        exporter.export(converted, currentAuth, ctx, locale, new DownloadFileStreamConsumer(response));
        return null;
    }

    private ModelAndView returnPrintView(String exportContent, Department currentDepartment, HttpServletRequest request) {
        Map<String, Object> pageModel = Map.of(
                "pageTitle", Texts.ofNative("Tisk"),
                "content", exportContent);
        // The print page gets the export text as "content" and a fixed native title, with no extra
        // scripts or styles passed.
        return modelAndPageViewFactory.pageView("model-content-print", currentDepartment, request, pageModel, List.of());
    }

}
