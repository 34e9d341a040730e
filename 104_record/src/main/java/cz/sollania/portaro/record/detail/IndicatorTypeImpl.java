/*
 * Holds the allowed values for one indicator position (1 or 2) of one top-level field type, with
 * an id built from the field type and the position. getDefault picks the default value from the
 * list. When no entry is flagged, it falls back to the first entry, and when the list is empty it
 * builds a blank indicator, so callers always get an indicator.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.BasicIdentified;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class IndicatorTypeImpl extends BasicIdentified<Serializable> implements IndicatorType, Serializable {

    @NonNull
    private final List<Indicator> list;

    @NonNull
    private final FieldTypeId topfieldTypeId;

    @NonNull
    private final Integer indicatorNumber;

    public IndicatorTypeImpl(FieldTypeId topfieldTypeId, Integer indicatorNumber, List<Indicator> list) {
        super(IndicatorType.createId(topfieldTypeId, indicatorNumber));
        this.topfieldTypeId = topfieldTypeId;
        this.indicatorNumber = indicatorNumber;
        this.list = list;
    }


    @Override
    @JsonIgnore
    public List<Indicator> getIndicators() {
        return list;
    }

    @Override
    @JsonIgnore
    public Indicator getDefault() {
        // The first match wins, so if several entries are flagged default, list order decides.
        for (Indicator indikator : list) {
            if (indikator.isDefault()) {
                return indikator;
            }
        }
        if (list.size() > 0) {
            log.warn("SeznamIndikatoru {} nema defaultni indikator, pouzit prvni ze seznamu.", getId());
            return list.get(0);
        }
        log.debug("SeznamIndikatoru pro pole {} je prazdny, jako defaultni pouzit prazdny", getId());
        return new Indicator(DEFAULT_NAME, EMPTY_IND, indicatorNumber, true, topfieldTypeId.isInAuthority());
    }


}
