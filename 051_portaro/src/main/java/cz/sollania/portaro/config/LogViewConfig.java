/*
 * Builds the log API controller bean from a fixed list of SimpleLogger entries. The entries cover
 * appserver services, authentication and licence checks, caches, translation, file streaming,
 * record loading and editing, cover downloading, search, web filters and controllers, the database
 * saver, external-service clients and several libraries. Each entry is named either by a class
 * literal or by a string. The strings name single classes or whole packages, such as
 * "org.springframework.web", and a package and one of its subpackages,
 * "org.springframework.web.client", both appear. Most imports in this file exist only to supply
 * those class literals.
 */
package cz.sollania.portaro.config;

import com.zaxxer.hikari.pool.HikariPool;

import cz.sollania.portaro.appserver.AppserverAuthorizerByKey;
import cz.sollania.portaro.appserver.AuthorizedAppserverService;
import cz.sollania.portaro.appserver.BasicAppserverService;
import cz.sollania.portaro.appserver.mapping.BasicMappingAppserverService;
import cz.sollania.portaro.auth.licence.SerialAndUserValidationCodeCheckingUserLicenceChecker;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.cache.StaticCacheFullImpl;
import cz.sollania.portaro.commons.io.ExternalServiceFailoverer;
import cz.sollania.portaro.commons.localization.HierarchyTraversingTranslationResolver;
import cz.sollania.portaro.commons.web.DownloadFileStreamConsumer;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.exemplar.AccessNumberSequenceItemLoaderDelegating;
import cz.sollania.portaro.ext.obalkyknih.metadata.ObalkyknihAuthorityMetadataLoader;
import cz.sollania.portaro.ext.obalkyknih.metadata.ObalkyknihDocumentMetadataLoader;
import cz.sollania.portaro.file.SecuredFileDataStreamer;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.logging.SimpleLogger;
import cz.sollania.portaro.record.detail.AppserverRecordDetailLoader;
import cz.sollania.portaro.record.detail.appservermarc.MarcXmlToDetailConverterImpl;
import cz.sollania.portaro.record.document.RecordDelegatingDocumentLoader;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.file.cover.FailoveredCoverDownloader;
import cz.sollania.portaro.record.file.cover.SpringDbCoversToSearchLoader;
import cz.sollania.portaro.record.load.RecursiveRecordFieldsLoader;
import cz.sollania.portaro.record.search.AppserverSearchEngine;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.sql.generator.Query;
import cz.sollania.portaro.user.sec.PermissionRegistrySecurityManager;
import cz.sollania.portaro.view.web.rest.LogApiController;
import cz.sollania.portaro.web.GenericController;
import cz.sollania.portaro.web.exception.CompositeWebClientRequestExceptionResponseLogger;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.method.support.InvocableHandlerMethod;

/**
 * Holds one bean method and no fields, so the logger list depends on nothing injected and is the
 * same in every context this configuration builds.
 */
@Configuration
public class LogViewConfig {

    /**
     * What each entry exposes or controls is decided by LogApiController and SimpleLogger. This
     * method only chooses which names the controller receives and in what order.
     */
    @Bean
    public LogApiController logApiController() {
        // List.of keeps the entries in the order written and returns an unmodifiable list, so
        // nothing can add or remove entries through it. A null element would make bean creation
        // fail. To expose another logger, add a SimpleLogger here, either by class literal or by
        // its fully qualified class or package name as a string. A class literal is checked by the
        // compiler and follows renames, while a mistyped or outdated string compiles anyway and
        // simply names nothing that exists.
        return new LogApiController(List.of(
                new SimpleLogger(BasicAppserverService.class),
                new SimpleLogger(AuthorizedAppserverService.class),
                new SimpleLogger(BasicMappingAppserverService.class),
                new SimpleLogger(AppserverAuthorizerByKey.class),
                new SimpleLogger(Query.class),
                new SimpleLogger("cz.sollania.portaro.auth.GenericAuthenticationFilter"),
                new SimpleLogger("cz.sollania.portaro.auth.credreg.DefaultCredentialsRegistrationService"),
                new SimpleLogger(SerialAndUserValidationCodeCheckingUserLicenceChecker.class),
                new SimpleLogger("cz.sollania.portaro.auth.process.AuthorizationHeaderTokenFinder"),
                new SimpleLogger(HierarchyTraversingTranslationResolver.class),
                new SimpleLogger(CacheService.class),
                new SimpleLogger(StaticCacheFullImpl.class),
                new SimpleLogger(GuavaTimedDynamicCache.class),
                new SimpleLogger("cz.sollania.portaro.commons.crypto.KeyStoreAccessor"),
                new SimpleLogger(ExternalServiceFailoverer.class),
                new SimpleLogger(DownloadFileStreamConsumer.class),
                new SimpleLogger(Licence.class),
                new SimpleLogger(CompositeWebClientRequestExceptionResponseLogger.class),
                new SimpleLogger(GenericController.class),
                new SimpleLogger("cz.sollania.portaro.web.log.ResponseTimeLoggingFilter"),
                new SimpleLogger("cz.sollania.portaro.web.log.RequestStartLoggingFilter"),
                new SimpleLogger(RecordDelegatingDocumentLoader.class),
                new SimpleLogger(AppserverRecordDetailLoader.class),
                new SimpleLogger(MarcXmlToDetailConverterImpl.class),
                new SimpleLogger(RecordFieldEditor.class),
                new SimpleLogger(FailoveredCoverDownloader.class),
                new SimpleLogger(SpringDbCoversToSearchLoader.class),
                new SimpleLogger(RecursiveRecordFieldsLoader.class),
                new SimpleLogger(AppserverSearchEngine.class),
                new SimpleLogger(AccessNumberSequenceItemLoaderDelegating.class),
                new SimpleLogger("cz.sollania.portaro.file.index.DefaultFileIndexingService"),
                new SimpleLogger(SecuredFileDataStreamer.class),
                new SimpleLogger(PageSearchLoaderSearch.class),
                new SimpleLogger(AbstractStandardSearch.class),
                new SimpleLogger("cz.sollania.portaro.ncip"),
                new SimpleLogger("cz.sollania.portaro.oai.provider"),
                new SimpleLogger("cz.sollania.portaro.user.auth"),
                new SimpleLogger("org.springframework.web"),
                new SimpleLogger("org.springframework.web.client"),
                new SimpleLogger("org.springframework.security"),
                new SimpleLogger("org.apache.http"),
                new SimpleLogger("org.jasig"),
                new SimpleLogger("org.springframework.ldap"),
                new SimpleLogger("cz.sollania.portaro.frontend"),
                new SimpleLogger(FlushingJpaSaver.class),
                new SimpleLogger("cz.sollania.portaro.ext.bakalari.BakalariClient"),
                new SimpleLogger("cz.sollania.portaro.ext.alive.AliveClient"),
                new SimpleLogger("cz.sollania.portaro.ext.edookit.EdookitClient"),
                new SimpleLogger("cz.sollania.portaro.ext.edupage.EdupageClient"),
                new SimpleLogger("cz.sollania.portaro.ext.obalkyknih.ObalkyknihService"),
                new SimpleLogger("cz.sollania.portaro.ext.obalkyknih.SpringDbNextObalkyknihItemSupplier"),
                new SimpleLogger(ObalkyknihDocumentMetadataLoader.class),
                new SimpleLogger(ObalkyknihAuthorityMetadataLoader.class),
                new SimpleLogger("cz.sollania.portaro.ext.report.server.ReportServerClient"),
                new SimpleLogger("cz.sollania.portaro.ext.unis.UnisClient"),
                new SimpleLogger("cz.sollania.portaro.user.edit.UserEditationRequestApplier"),
                new SimpleLogger("cz.sollania.portaro.user.payment.provider.csobgw.CsobGwClient"),
                new SimpleLogger(PermissionRegistrySecurityManager.class),
                new SimpleLogger(HikariPool.class),
                new SimpleLogger(RestTemplate.class),
                new SimpleLogger(InvocableHandlerMethod.class)
        ));
    }

}
