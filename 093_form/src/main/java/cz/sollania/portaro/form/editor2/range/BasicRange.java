package cz.sollania.portaro.form.editor2.range;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Value;

import org.springframework.lang.Nullable;

/**
 * Range read from JSON; either bound may be null.
 */
@Value
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"from", "to"})))
public class BasicRange implements Range {

    @Nullable
    Integer from;

    @Nullable
    Integer to;
}
