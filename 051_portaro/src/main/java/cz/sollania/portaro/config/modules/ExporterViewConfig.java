/*
 * Exposes the export page controller as a bean, giving it the shared exporter resolver, the
 * formatting conversion service and the page view factory that arrive through the constructor.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.export.ExporterResolver;
import cz.sollania.portaro.view.web.page.ExportPageController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.format.support.FormattingConversionService;

@RequiredArgsConstructor
@Configuration
public class ExporterViewConfig {

    /**
     * Lombok generates a constructor over these final fields and rejects null for each of them.
     */
    @NonNull private final ExporterResolver exporterResolver;
    @NonNull private final FormattingConversionService conversionService;
    @NonNull private final ModelAndPageViewFactory modelAndPageViewFactory;

    @Bean
    public ExportPageController exportPageController() {
        return new ExportPageController(conversionService, exporterResolver, modelAndPageViewFactory);
    }

}
