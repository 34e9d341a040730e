/*
 * Record-style label. text() is the JSON property, and the deprecated getter delegates to it.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.web.swagger.ForceUndeprecateSwagger;

import org.springframework.lang.NonNull;

/**
 * Labeled RECORD
 */
public interface LabeledRecord extends Labeled {

    @JsonProperty
    @NonNull Text text();

    /**
     * Unlike EnablableRecord's getter, this one is not JsonIgnore'd. It is marked with
     * ForceUndeprecateSwagger.
     */
    @Override
    @Deprecated
    @ForceUndeprecateSwagger
    default Text getText() {
        return text();
    }

}
