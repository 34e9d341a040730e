/*
 * Sets up record and file exports. A registrar turns records into exportables, using fond data and
 * a last-modified time taken from the record's fields. The exporter resolver builds a
 * template-based files exporter for keys with the files-print: prefix. The template-loading
 * descriptor loader registers that same prefix for the files print template. Together with a
 * static loader, it forms the composite descriptor loader.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.commons.convert.PrefixRemovingStringToEConverter;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.export.CompositeExportDescriptorLoader;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.export.ExporterResolver;
import cz.sollania.portaro.export.StaticExportDescriptorLoader;
import cz.sollania.portaro.file.export.TemplateFilesExporter;
import cz.sollania.portaro.record.export.exportable.DispatchingRecordToExportableRegistrar;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondInheritanceLoader;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptorLoader;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.TemplateLoadingExportDescriptorLoader;
import cz.sollania.portaro.template.Templates;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
@Configuration
public class ExporterConfig {

    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final TemplateDescriptorLoader templateDescriptorLoader;
    @NonNull private final FileDataStreamer securedFileDataStreamer;

    @Bean
    public DispatchingRecordToExportableRegistrar dispatchingRecordToExportableRegistrar(@NonNull Codebook<Fond, Integer> fondLoader, @NonNull FondInheritanceLoader enabledFondInheritanceLoader,
                                                                                         @NonNull @Qualifier("jdbcTemplate") NamedParameterJdbcOperations jdbcTemplate) {
        // a record's last modification is the latest change of its fields
        return new DispatchingRecordToExportableRegistrar(fondLoader, enabledFondInheritanceLoader, recordId -> {
            // max() returns one row even when the record has no fields, and that row holds NULL,
            // so queryForObject yields null and the lambda returns null instead of an instant. For
            // a record whose two fields were modified at times t1 earlier than t2, the result is
            // t2.
            Timestamp modified = jdbcTemplate.queryForObject("select max(last_modification_date) from record_field where record_id = :recordId", Map.of("recordId", recordId), Timestamp.class);
            return modified == null ? null : modified.toInstant();
        });
    }

    @Bean
    public ExporterResolver exporterResolver() {
        ExporterResolver bean = new ExporterResolver();

        // Each call builds a new exporter from the given template path, parsed into a template
        // descriptor, with the fixed "files.html" argument and the secured file streamer.
        Function<String, Exporter<?>> printFilesExporterByPathLoader =
                templatePath -> new TemplateFilesExporter(
                        "files.html",
                        BasicTemplateDescriptor.parse(templatePath),
                        templateEngine,
                        securedFileDataStreamer
                );
        // The factory key and the converter use the same prefix string, and that string is also
        // the one registered in templateLoadingExportDescriptorLoader.
        bean.addFactory("files-print:", new PrefixRemovingStringToEConverter<>(
                "files-print:",
                printFilesExporterByPathLoader
        ));

        return bean;
    }

    @Bean
    public TemplateLoadingExportDescriptorLoader templateLoadingExportDescriptorLoader() {
        return new TemplateLoadingExportDescriptorLoader(templateDescriptorLoader)
                .registerTemplated(List.of("files", "html", "print"), "files-print:", Templates.TEMPLATE_FILES_PRINT.getType());
    }

    @Bean
    public StaticExportDescriptorLoader staticExportDescriptorLoader() {
        return new StaticExportDescriptorLoader();
    }

    @Bean
    public CompositeExportDescriptorLoader exportDescriptorLoader() {
        // The inner calls go through the configuration proxy, so the composite holds the same two
        // singleton loaders that are also exposed as beans.
        return new CompositeExportDescriptorLoader()
                .with(templateLoadingExportDescriptorLoader())
                .with(staticExportDescriptorLoader());
    }

}
