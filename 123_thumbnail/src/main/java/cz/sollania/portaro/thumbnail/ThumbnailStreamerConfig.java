/*
 * Spring configuration that stacks three FileDataStreamer beans for thumbnail data, importing
 * ThumbnailProviderConfig for the thumbnail provider. The base bean switches, driven by a root
 * setting, between generating thumbnails locally via the file loader and provider, and streaming
 * them from the appserver behind a circuit breaker tied to the health monitor. The cached bean
 * wraps the base bean in a 30-second timed cache and registers it with the cache service for
 * cleaning. The secured bean wraps the cached one with a THUMBNAIL_SHOW permission check. Each
 * layer obtains the one below by calling the bean method, which Spring resolves to the existing
 * singleton.
 */
package cz.sollania.portaro.thumbnail;

import cz.sollania.portaro.appserver.Appserver;
import cz.sollania.portaro.appserver.AppserverCircuitBreakingFileDataStreamer;
import cz.sollania.portaro.appserver.AppserverFileDataStreamer;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.io.CachedFileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.SwitchingFileDataStreamer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.thumbnail.ThumbnailLoadingFileDataStreamer;
import cz.sollania.portaro.commons.thumbnail.ThumbnailProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileSettingKeys;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.SecuredFileDataStreamer;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.monitoring.health.AppserverHealthMonitor;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.SettingLoader;

import java.beans.ConstructorProperties;
import java.time.Duration;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.web.client.RestTemplate;

@Configuration
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"appserver", "appserverHealthMonitor", "fileDataRest", "cacheService", "settingLoader", "identifiedFileLoader", "thumbnailProvider"})))
@Import({ThumbnailProviderConfig.class})
public class ThumbnailStreamerConfig {

    @NonNull
    private final Appserver appserver;
    @NonNull
    private final AppserverHealthMonitor appserverHealthMonitor;
    @NonNull
    private final RestTemplate fileDataRest;
    @NonNull
    private final CacheService cacheService;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    @NonNull
    private final ThumbnailProvider thumbnailProvider;


    /**
     * Create file data streamer for file thumbnail data, either generated locally or served from appserver, depending on setting.
     *
     * @return File data streamer for file thumbnail data.
     */
    @Bean
    public FileDataStreamer fileThumbnailDataStreamer() {
        // The appserver URL is read once, when this bean is created.
        FileDataStreamer appserverStreamer = AppserverFileDataStreamer.ofThumbnailData(
                appserver.url(), fileDataRest
        );
        // Appserver requests go through this wrapper, which is given the health monitor alongside
        // the raw appserver streamer.
        AppserverCircuitBreakingFileDataStreamer appserverCircuitBrakingStreamer =
                new AppserverCircuitBreakingFileDataStreamer(
                        appserverStreamer,
                        appserverHealthMonitor
                );
        ThumbnailLoadingFileDataStreamer thumbnailLoadingFileDataStreamer = new ThumbnailLoadingFileDataStreamer(identifiedFileLoader, thumbnailProvider);
        // The setting is handed over as a provider rather than as an already read value; the
        // argument order decides which streamer belongs to which setting state, so swapping the
        // two streamers changes behaviour.
        return new SwitchingFileDataStreamer(
                settingLoader.getOnRootProvider(FileSettingKeys.THUMBNAIL_APPSERVER_OMIT_ENABLED),
                thumbnailLoadingFileDataStreamer,
                appserverCircuitBrakingStreamer
        );
    }

    /**
     * Create cached file data streamer for file thumbnail data.
     *
     * @return Cached file data streamer for file thumbnail data.
     */
    @Bean
    public FileDataStreamer cachedFileThumbnailDataStreamer() {
        // This goes through the configuration proxy, so the cache wraps the same singleton that is
        // exposed as fileThumbnailDataStreamer.
        FileDataStreamer pure = fileThumbnailDataStreamer();
        CachedFileDataStreamer bean = new CachedFileDataStreamer(pure, GuavaTimedDynamicCache.ofIdentified(Duration.ofSeconds(30), false),
                FileUtils.kBToB(256));
        // The cleaner is registered under the simple name "IdentifiedFile", so cleaning that cache
        // name reaches this streamer as well.
        cacheService.registerCleaner(IdentifiedFile.class.getSimpleName(), bean);
        return bean;
    }

    /**
     * Thumbnails (cached) only for users allowed to see them ({@link FileSecurityActions#THUMBNAIL_SHOW}).
     */
    @Bean @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public FileDataStreamer securedFileThumbnailDataStreamer(@NonNull AuthenticationHolder authenticationHolder,
                                                             @NonNull SecurityManager securityManager,
                                                             @NonNull Provider<Department> currentDepartmentProvider) {
        // The permission check wraps the cached streamer, so it sits outside the cache layer.
        return new SecuredFileDataStreamer(cachedFileThumbnailDataStreamer(), authenticationHolder, identifiedFileLoader, securityManager, currentDepartmentProvider, FileSecurityActions.THUMBNAIL_SHOW);
    }
}
