/*
 * Response-side datetime granularity values; DATE is the only constant.
 */
package cz.sollania.portaro.record.view.datatype.format;

public enum DatetimeGranularityResponse {

    DATE

}
