package cz.sollania.portaro.layout;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * @param type - see {@link LayoutPartType}
 */
public record LayoutPart(
        @NonNull String type,
        @Nullable Map<String, Object> props,
        @Nullable String componentName,
        @Nullable List<LayoutPart> parts) {
}
