/*
 * Nullable lower and upper bounds of a range, deserialized by Jackson as BasicRange.
 */
package cz.sollania.portaro.form.editor2.range;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.springframework.lang.Nullable;

@JsonDeserialize(as = BasicRange.class)
public interface Range {
    @Nullable
    Integer getFrom();
    @Nullable
    Integer getTo();
}
