/*
 * Defines the security actions for box stations: one for listing, checked with no subject, and one
 * for a single station, checked against that station.
 */
package cz.sollania.portaro.verbisbox;

import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.verbisbox.station.BoxStation;

public class VerbisboxSecurityActions {

    /**
     * Výpis boxových stanic (Verbisbox).
     */
    public static final Action<Void> BOX_STATIONS_SHOW = Action.withoutSubject("BoxStationsShow");

    public static final Action<BoxStation> BOX_STATION_SHOW = Action.withSubject("BoxStationShow", BoxStation.class);
}
