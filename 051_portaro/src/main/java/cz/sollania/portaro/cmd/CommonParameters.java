/*
 * Base class for the start and update commands, so JCommander accepts the appserver URL and config
 * location options on both.
 */
package cz.sollania.portaro.cmd;

import com.beust.jcommander.Parameter;

public class CommonParameters {

    /**
     * Used when the option is absent.
     */
    @Parameter(names = "--appserver.url", description = "Url to connect to appserver, for example '--appserver.url=http://10.1.1.3:8184'")
    private String appserverUrl = "http://localhost:8182";

    /**
     * Stays null unless given.
     */
    @Parameter(names = "--spring.config.location", description = "Location of config file, for example 'c://portaro/settings.properties'")
    private String springConfigLocation;
}
