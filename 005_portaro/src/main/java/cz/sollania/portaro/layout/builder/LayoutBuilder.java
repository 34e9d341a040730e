/*
 * Fluent builder for a ViewLayout. Callers add top-level parts through LayoutBuilderApplier
 * callbacks that fill a LayoutPartBuilder, and build() or buildIntoHolder() wrap the collected
 * settings, parts and props. Settings start at the 30px default, and the parts list and props map
 * are handed on as the same objects.
 */
package cz.sollania.portaro.layout.builder;

import cz.sollania.portaro.layout.Layout;
import cz.sollania.portaro.layout.LayoutPart;
import cz.sollania.portaro.layout.LayoutSettings;
import cz.sollania.portaro.layout.ViewLayout;
import cz.sollania.portaro.layout.json.GenericLayoutSettingHolder;

import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public class LayoutBuilder {
    private LayoutSettings settings = Layout.Values.DEFAULT_SPACING_SETTINGS;
    @NonNull private List<LayoutPart> parts = new ArrayList<>();
    private Map<String, Object> props = new HashMap<>();

    public static LayoutBuilder create() {
        return new LayoutBuilder();
    }

    public LayoutBuilder setSettings(LayoutSettings settings) {
        this.settings = settings;
        return this;
    }

    /**
     * The given list is kept and later appended to by addPart, so it must be mutable; an immutable
     * list makes addPart throw.
     */
    public LayoutBuilder setParts(@NonNull List<LayoutPart> parts) {
        this.parts = parts;
        return this;
    }

    public LayoutBuilder setProps(Map<String, Object> props) {
        this.props = props;
        return this;
    }

    /**
     * The applier fills the part builder before build() is called, so everything it adds ends up
     * nested inside this part; parts are appended in call order.
     */
    public LayoutBuilder addPart(@NonNull String type, @NonNull LayoutBuilderApplier applier) {
        var partBuilder = LayoutPartBuilder.create(type);
        applier.apply(partBuilder);
        parts.add(partBuilder.build());
        return this;
    }

    public LayoutBuilder addRow(@NonNull LayoutBuilderApplier applier) {
        return addPart(Layout.Parts.ROW, applier);
    }

    /**
     * Wraps one named component in a row with a single column whose ratio list is [1]. A null
     * rowWidth omits the rowWidth prop, and the applier configures the component, not the row.
     */
    public LayoutBuilder addInRowComponent(@NonNull String componentName, String rowWidth, @NotNull LayoutBuilderApplier applier) {
        return addRow(row -> {
            if (rowWidth != null) {
                row.addProp(Layout.Props.ROW_WIDTH, rowWidth);
            }

            row.addProp(Layout.Props.COLUMN_RATIOS, List.of(1));

            row.addColumn(column -> column.addComponent(componentName, applier));
        });
    }


    public LayoutBuilder addInRowComponent(@NonNull String componentName, String rowWidth) {
        return addInRowComponent(componentName, rowWidth, component -> {});
    }

    public LayoutBuilder addInRowComponent(@NonNull String componentName) {
        return addInRowComponent(componentName, null);
    }

    public LayoutBuilder addProp(@NonNull String key, Object value) {
        props.put(key, value);
        return this;
    }

    /**
     * Null settings fall back to zero spacing, and a null or empty props map becomes null. The
     * parts list is passed by reference, so later addPart calls on this builder also change the
     * built layout.
     */
    public ViewLayout build() {
        return new ViewLayout(
                settings == null ? LayoutSettings.ZERO_SPACING_SETTINGS : settings,
                parts,
                props == null || props.isEmpty() ? null : props
        );
    }

    public GenericLayoutSettingHolder buildIntoHolder() {
        return new GenericLayoutSettingHolder(
                new ViewLayout(
                        settings == null ? LayoutSettings.ZERO_SPACING_SETTINGS : settings,
                        parts,
                        props == null || props.isEmpty() ? null : props
                )
        );
    }
}
