/*
 * Field type that also exposes types for its two indicators.
 */
package cz.sollania.portaro.record.detail;

import lombok.NonNull;

public interface DatafieldType extends FieldType {
    @NonNull
    IndicatorType getIndicator1Type();
    @NonNull
    IndicatorType getIndicator2Type();
}
