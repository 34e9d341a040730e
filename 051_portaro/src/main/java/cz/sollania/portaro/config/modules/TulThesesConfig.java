/*
 * Registers the redirection controller as a Spring bean and hands it the JDBC template, a record
 * loader, a paged file search loader and a directory loader, all taken from other beans through
 * the generated constructor.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.view.web.page.TulThesesRedirectionController;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "jdbcTemplate",
        "nonDetailedDocumentByKindedIdLoader",
        "fileSearchLoader",
        "directoryLoader"
})))
@Slf4j
public class TulThesesConfig {
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final ByIdLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;
    @NonNull private final PageSearchLoader<MapBackedParams, IdentifiedFile, RangePaging> fileSearchLoader;
    @NonNull private final DirectoryLoader directoryLoader;
    
    @Bean
    public TulThesesRedirectionController tulThesesRedirectionController() {
        // Arguments keep the same order as the fields, which is the order the controller's
        // constructor takes them in here.
        return new TulThesesRedirectionController(
                jdbcTemplate,
                nonDetailedDocumentByKindedIdLoader,
                fileSearchLoader,
                directoryLoader
        );
    }
}
