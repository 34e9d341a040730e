/*
 * A complete layout: spacing settings, the tree of top-level parts, and optional layout-wide
 * props.
 */
package cz.sollania.portaro.layout;

import cz.sollania.portaro.layout.builder.LayoutBuilder;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

public record ViewLayout(@NonNull LayoutSettings settings, @NonNull List<LayoutPart> parts, @Nullable Map<String, Object> props) {

    /**
     * Builds a one-row, one-column layout holding a single iconInfoBlock component whose Svelte
     * props carry an info icon with the given title and description; Map.of throws on a null title
     * or description.
     */
    public static ViewLayout infoBlockLayout(String title, String description) {
        return LayoutBuilder.create()
                .addInRowComponent(
                        "iconInfoBlock",
                        Layout.Values.RowWidth.DEFAULT,
                        component -> component.addProp(Layout.Props.SVELTE_COMPONENT_PROPS, Map.of(
                                "icon", "info",
                                "title", title,
                                "description", description
                        )))
                        .build();
    }
}
