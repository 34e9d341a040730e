/*
 * Wires the beans that connect the application to the obalkyknih.cz cover service and store its
 * data locally. A single RestTemplate, with short timeouts and fixed default headers, feeds a file
 * streamer for cover images and a downloader for metadata. Both paths go through one shared
 * Failoverer that switches between the three cache hosts. A separate branch builds JDBC search and
 * JPA save and delete beans for Obalkyknih records. Because the class is a Spring @Configuration,
 * calls between its @Bean methods return the shared singleton beans rather than new instances.
 */
package cz.sollania.portaro.ext.obalkyknih;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.StaticContextualDelegatingProvider;
import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.io.ExternalServiceFailoverer;
import cz.sollania.portaro.commons.io.Failoverer;
import cz.sollania.portaro.commons.io.RemoteFileDataStreamer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdDeleter;
import cz.sollania.portaro.commons.object.repo.PreConvertingByIdDeleter;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.webclient.ExternalDownloader;
import cz.sollania.portaro.commons.webclient.FailoveredExternalDownloader;
import cz.sollania.portaro.commons.webclient.HttpFactory;
import cz.sollania.portaro.commons.webclient.RestExternalDownloader;
import cz.sollania.portaro.commons.webclient.RestRemoteFileDataStreamer;
import cz.sollania.portaro.database.FlushingJpaByIdDeleter;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.obalkyknih.cover.ObalkyKnihApiCoverLoader;
import cz.sollania.portaro.ext.obalkyknih.db.Obalkyknih;
import cz.sollania.portaro.ext.obalkyknih.db.ObalkyknihEntity;
import cz.sollania.portaro.ext.obalkyknih.db.ObalkyknihToEntityConverter;
import cz.sollania.portaro.ext.obalkyknih.db.SpringDbObalkyknihSearchLoader;
import cz.sollania.portaro.ext.obalkyknih.metadata.ObalkyknihAuthorityMetadataLoader;
import cz.sollania.portaro.ext.obalkyknih.metadata.ObalkyknihDocumentMetadataLoader;
import cz.sollania.portaro.ext.obalkyknih.web.ObalkyknihHttpHeaders;
import cz.sollania.portaro.ext.obalkyknih.web.ObalkyknihRequestParamFactory;
import cz.sollania.portaro.file.FileExtensionDetector;
import cz.sollania.portaro.file.ImageDownloader;
import cz.sollania.portaro.file.filecategory.FileCategoryBySystemTypeLoader;
import cz.sollania.portaro.httpclient.RestOperationsFactory;
import cz.sollania.portaro.logging.TraceIdRepository;
import cz.sollania.portaro.record.file.cover.CoverDownloader;
import cz.sollania.portaro.record.file.cover.CoverFactory;
import cz.sollania.portaro.record.file.cover.FailoveredCoverDownloader;
import cz.sollania.portaro.record.file.cover.NamedCoverLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.sql.generator.QueryFactory;

import jakarta.persistence.EntityManager;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.util.Timeout;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.client.RestTemplate;

@Configuration
@AllArgsConstructor(onConstructor_ = {@ConstructorProperties({"rootDepartmentProvider", "rootServerUrlProvider", "allSiglasProvider", "nullableSiglaProvider", "httpFactory", "traceIdRepository", "userAgentProvider", "portaroUserIdProvider", "jdbcTemplate", "entityManager", "queryFactory", "fileCategoryBySystemTypeLoader"})})
public class ObalkyknihConfig {

  public static final Pattern OBALKYKNIH_PATTERN = Pattern.compile("^(https?://)?cache\\d?\\.obalkyknih\\.cz");

  @NonNull private final Provider<@NonNull Department> rootDepartmentProvider;
  @NonNull private final Provider<@NullableNotBlank String> rootServerUrlProvider;
  @NonNull private final Provider<@NonNull List<@NonNull String>> allSiglasProvider;
  // Takes a Department and may return null. It is resolved against the root department when the
  // RestTemplate headers are built.
  @NonNull private final ContextualProvider<Department, @NullableNotBlank String> nullableSiglaProvider;
  @NonNull private final HttpFactory httpFactory;
  @NonNull private final TraceIdRepository traceIdRepository;
  @NonNull private final Provider<@NonNull String> userAgentProvider;
  @NonNull private final Provider<Integer> portaroUserIdProvider;
  @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
  @NonNull private final EntityManager entityManager;
  @NonNull private final QueryFactory queryFactory;
  @NonNull private final FileCategoryBySystemTypeLoader fileCategoryBySystemTypeLoader;

  @Bean
  public RemoteFileDataStreamer obalkyknihFileDataStreamer() {
    return new RestRemoteFileDataStreamer(obalkyknihRestTemplate());
  }

  @Bean
  public Failoverer obalkyknihFailoverer () {
    // All three hosts match OBALKYKNIH_PATTERN. The first is given one hour and the other two one
    // minute each. The list order is kept as written.
    return new ExternalServiceFailoverer(OBALKYKNIH_PATTERN, List.of(
      new Failoverer.SourceSpec("https://cache.obalkyknih.cz", Duration.ofHours(1)),
      new Failoverer.SourceSpec("https://cache2.obalkyknih.cz", Duration.ofMinutes(1)),
      new Failoverer.SourceSpec("https://cache3.obalkyknih.cz", Duration.ofMinutes(1))
    ));
  }

  @Bean
  public Provider<@NonNull Boolean> obalkyknihUpStatusProvider() {
    // Reuses the failoverer singleton, so the status reflects the same instance that the
    // downloaders consult.
    Failoverer failoverer = obalkyknihFailoverer();
    return Provider.of(failoverer::isReady);
  }

  @Bean
  public RestTemplate obalkyknihRestTemplate () {
    // The sigla provider is fixed to the root department here. headers.get() is called only once,
    // below, so the user agent, sigla and server URL are read when the client is built and then
    // stay fixed for this client.
    var headers = new ObalkyknihHttpHeaders(
      userAgentProvider,
      new StaticContextualDelegatingProvider<>(nullableSiglaProvider, rootDepartmentProvider),
      rootServerUrlProvider
    );

    var fastTimeoutConnectionManager = httpFactory.newDefaultConnectionManager();
    // Connects must finish within 4 seconds. Socket reads are capped at 10 seconds both here and
    // in the SocketConfig on the next line. The two 10-second values should be kept in step.
    fastTimeoutConnectionManager.setDefaultConnectionConfig(ConnectionConfig.custom().setConnectTimeout(Timeout.ofSeconds(4)).setSocketTimeout(Timeout.ofSeconds(10)).build());
    fastTimeoutConnectionManager.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(Timeout.ofSeconds(10)).build());

    HttpClient obalkyknihHttpClient = httpFactory.httpClientBuilder(fastTimeoutConnectionManager)
      .setDefaultHeaders(headers.get())
      .build()
    ;

    // Adds the trace ID repository to the REST operations built over the customised client.
    return new RestOperationsFactory().rest(obalkyknihHttpClient, traceIdRepository);
  }

  @Bean
  public ExternalDownloader obalkyknihRestDownloader() {
    // The plain REST downloader is wrapped so that its requests pass through the shared
    // failoverer.
    return new FailoveredExternalDownloader(new RestExternalDownloader(obalkyknihRestTemplate()), obalkyknihFailoverer());
  }

  @Bean
  public CoverDownloader obalkyknihCoverDownloader() {
    // Images are streamed through the shared RestTemplate. The failoverer and the cover factory
    // from this class are passed in with them.
    return new FailoveredCoverDownloader(new ImageDownloader(obalkyknihFileDataStreamer()), obalkyknihFailoverer(), coverFactory());
  }

  @Bean
  public NamedCoverLoader obalkyknihCoverLoader() {
    // Builds its own request parameter factory from the list of all siglas. The document metadata
    // loader gets a separate instance built from the same provider.
    return new ObalkyKnihApiCoverLoader(obalkyknihCoverDownloader(), new ObalkyknihRequestParamFactory(allSiglasProvider));
  }
  
  @Bean
  public CoverFactory coverFactory() {
    // Uses the portaro user ID provider and the file category loader injected into this class.
    return new CoverFactory(portaroUserIdProvider, new FileExtensionDetector(), fileCategoryBySystemTypeLoader);
  }

  @Bean
  public ObalkyknihDocumentMetadataLoader obalkyknihDocumentMetadataLoader() {
    return new ObalkyknihDocumentMetadataLoader(obalkyknihRestDownloader(), new ObalkyknihRequestParamFactory(allSiglasProvider));
  }

  @Bean
  public ObalkyknihAuthorityMetadataLoader obalkyknihAuthorityMetadataLoader() {
    // Unlike the document loader, this one receives no request parameter factory.
    return new ObalkyknihAuthorityMetadataLoader(obalkyknihRestDownloader());
  }

  @Bean
  public ParameterizedSearchLoader<MapBackedParams, Obalkyknih> obalkyknihSearchLoader() {
    // MapBackedParams::createEmpty supplies the empty parameters, and the SQL loader runs on the
    // injected JDBC template and query factory.
    return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new SpringDbObalkyknihSearchLoader(jdbcTemplate, queryFactory));
  }

  @Bean
  public SimpleJpaRepository<ObalkyknihEntity, UUID> obalkyknihEntityRepository() {
    // Built directly over the injected EntityManager. The saver and the deleter share this single
    // repository bean.
    return new SimpleJpaRepository<>(ObalkyknihEntity.class, entityManager);
  }

  @Bean
  public Saver<Obalkyknih, ObalkyknihEntity> obalkyknihSaver() {
    // Each Obalkyknih is converted to an ObalkyknihEntity before it is handed to the flushing JPA
    // saver.
    return new PreConvertingSaver<>(new ObalkyknihToEntityConverter(), new FlushingJpaSaver<>(obalkyknihEntityRepository()));
  }

  @Bean
  public ByIdDeleter<UUID> obalkyknihByIdDeleter() {
    // IDs pass through EToEConverter.create() before reaching the flushing JPA deleter, so the
    // UUID type matches on both sides.
    return new PreConvertingByIdDeleter<>(
      EToEConverter.create(), new FlushingJpaByIdDeleter<>(obalkyknihEntityRepository())
    );
  }

}
