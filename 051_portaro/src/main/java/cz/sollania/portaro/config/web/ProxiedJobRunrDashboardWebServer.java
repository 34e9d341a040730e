package cz.sollania.portaro.config.web;

import lombok.NonNull;

import org.jobrunr.dashboard.JobRunrDashboardWebServer;
import org.jobrunr.storage.StorageProvider;
import org.jobrunr.utils.mapper.JsonMapper;

/**
 * JobRunr dashboard bound to a local port only; users reach it through the reverse proxy of the main web
 * application (see {@link cz.sollania.portaro.config.SchedulingConfig#JOBRUNR_DASHBOARD_PROXY_SERVLET_PATH}), which
 * does the access checks.
 */
public class ProxiedJobRunrDashboardWebServer extends JobRunrDashboardWebServer {

    public ProxiedJobRunrDashboardWebServer(@NonNull StorageProvider storageProvider, @NonNull JsonMapper jsonMapper, int port) {
        super(storageProvider, jsonMapper, port);
    }
}
