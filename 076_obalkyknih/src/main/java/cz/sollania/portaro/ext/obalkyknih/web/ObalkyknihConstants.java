/*
 * Holds the service's main cache host URL and two more hosts named as failovers.
 */
package cz.sollania.portaro.ext.obalkyknih.web;

public class ObalkyknihConstants {
    public static final String BASE_URL = "https://cache.obalkyknih.cz";
    public static final String FAILOVER_URL_1 = "https://cache2.obalkyknih.cz";
    public static final String FAILOVER_URL_2 = "https://cache3.obalkyknih.cz";
}
