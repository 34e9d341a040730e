/*
 * Assembles the FileDataStreamer that serves file text, choosing between two sources. One source
 * fetches text data from the appserver over REST, wrapped in a circuit breaker that consults the
 * appserver health monitor. The other loads the file record by id and asks the file text provider
 * for its text. A root-level setting provider decides which of the two the switching streamer
 * uses.
 */
package cz.sollania.portaro.file.text;

import cz.sollania.portaro.appserver.Appserver;
import cz.sollania.portaro.appserver.AppserverCircuitBreakingFileDataStreamer;
import cz.sollania.portaro.appserver.AppserverFileDataStreamer;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.io.SwitchingFileDataStreamer;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.file.FileSettingKeys;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.monitoring.health.AppserverHealthMonitor;
import cz.sollania.portaro.setting.SettingLoader;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;

@Configuration
@RequiredArgsConstructor(onConstructor_={@ConstructorProperties({"appserver", "appserverHealthMonitor", "fileDataRest", "settingLoader", "identifiedFileLoader", "fileTextProvider"})})
@Import(FileTextProviderConfig.class)
public class FileTextStreamerConfig {

    private final @NonNull Appserver appserver;
    private final @NonNull AppserverHealthMonitor appserverHealthMonitor;
    private final @NonNull RestTemplate fileDataRest;
    private final @NonNull SettingLoader settingLoader;
    private final @NonNull ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    // Two FileTextProvider beans exist, and the constructor property name "fileTextProvider"
    // selects the caching one by bean name.
    private final @NonNull FileTextProvider fileTextProvider;

    @Bean
    public FileDataStreamer fileTextDataStreamer() {
        FileDataStreamer appserverStreamer = AppserverFileDataStreamer.ofTextData(appserver.url(), fileDataRest);
        AppserverCircuitBreakingFileDataStreamer appserverCircuitBrakingStreamer = new AppserverCircuitBreakingFileDataStreamer(appserverStreamer, appserverHealthMonitor);
        TextLoadingFileDataStreamer textLoadingFileDataStreamer = new TextLoadingFileDataStreamer(identifiedFileLoader, fileTextProvider);
        // The setting is passed as a provider rather than a read value, so the switching streamer
        // can take the setting's current value when it streams.
        return new SwitchingFileDataStreamer(settingLoader.getOnRootProvider(FileSettingKeys.THUMBNAIL_APPSERVER_OMIT_ENABLED), textLoadingFileDataStreamer, appserverCircuitBrakingStreamer);
    }

}
