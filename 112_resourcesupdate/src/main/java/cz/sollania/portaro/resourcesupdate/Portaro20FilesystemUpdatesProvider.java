package cz.sollania.portaro.resourcesupdate;

import cz.sollania.portaro.commons.io.HttpFileTransferer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.licence.BusinessVersion;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * The update series of the files of a Windows installation (version key portaro_2_0 of bin/version.json), downloaded
 * for the licensed version. Its steps and their download addresses are not part of this build: the series offers
 * none, and says so.
 */
@Slf4j
@RequiredArgsConstructor
public class Portaro20FilesystemUpdatesProvider implements UpdatesProvider {

    @NonNull private final HttpFileTransferer fileTransferer;
    @NonNull private final Provider<@NonNull BusinessVersion> licenceVersionProvider;

    @Override
    public Iterable<VersionedUpdateProxy> getUpdates() {
        log.warn("The 2.0 filesystem update steps (licence version {}) are not part of this build, no filesystem update is offered", licenceVersionProvider.get().getValue());
        return List.of();
    }
}
