/*
 * Builds one LayoutPart and, recursively through appliers, its children. Each addPart or
 * addComponent creates a child builder, lets the applier fill it, builds it at once and appends it
 * to this builder's parts. Props accumulate in a map owned by this builder, so children are final
 * by the time the parent is built.
 */
package cz.sollania.portaro.layout.builder;

import cz.sollania.portaro.layout.Layout;
import cz.sollania.portaro.layout.LayoutPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

public class LayoutPartBuilder {
    @NonNull private String type;
    private String componentName = null;
    /**
     * Final and owned here, so setProps merges into it rather than replacing it; keys already
     * present are overwritten.
     */
    private final Map<String, Object> props = new HashMap<>();
    private List<LayoutPart> parts = new ArrayList<>();

    private LayoutPartBuilder(@NonNull String type) {
        this.type = type;
    }

    public static LayoutPartBuilder create(@NonNull String type) {
        return new LayoutPartBuilder(type);
    }

    public LayoutPartBuilder setType(@NonNull String type) {
        this.type = type;
        return this;
    }

    public LayoutPartBuilder setComponentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public LayoutPartBuilder setProps(Map<String, Object> props) {
        this.props.putAll(props);
        return this;
    }

    /**
     * Replaces the list by reference; later addPart calls append to it, so it must be mutable.
     */
    public LayoutPartBuilder setParts(List<LayoutPart> parts) {
        this.parts = parts;
        return this;
    }

    public LayoutPartBuilder addPart(@NonNull String type, @NonNull LayoutBuilderApplier applier) {
        var partBuilder = create(type);
        applier.apply(partBuilder);
        parts.add(partBuilder.build());
        return this;
    }

    public LayoutPartBuilder addRow(@NonNull LayoutBuilderApplier applier) {
        return addPart(Layout.Parts.ROW, applier);
    }

    public LayoutPartBuilder addColumn(@NonNull LayoutBuilderApplier applier) {
        return addPart(Layout.Parts.COLUMN, applier);
    }

    /**
     * The name is set before the applier runs, so an applier may still rename the component or
     * change its type.
     */
    public LayoutPartBuilder addComponent(@NonNull String componentName, @NonNull LayoutBuilderApplier applier) {
        LayoutPartBuilder partBuilder = create(Layout.Parts.COMPONENT);
        partBuilder.setComponentName(componentName);
        applier.apply(partBuilder);
        parts.add(partBuilder.build());
        return this;
    }

    public LayoutPartBuilder addComponent(@NonNull String componentName) {
        return addComponent(componentName, component -> {});
    }

    public LayoutPartBuilder addProp(@NonNull String key, Object value) {
        props.put(key, value);
        return this;
    }

    /**
     * A component without a name fails here. Empty props become null, and a component with no
     * children gets null parts while rows and columns keep an empty list; for example
     * addComponent("x") yields type component with null props and null parts.
     */
    public LayoutPart build() {
        if (componentName == null && Objects.equals(type, Layout.Parts.COMPONENT)) {
            throw new IllegalArgumentException("Component name is mandatory when building a COMPONENT layout type.");
        }
        return new LayoutPart(
                type,
                props.isEmpty() ? null : props,
                componentName,
                type.equals(Layout.Parts.COMPONENT) && parts.isEmpty() ? null : parts
        );
    }
}
