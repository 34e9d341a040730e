/*
 * Default row width and three gap sizes; ZERO_SPACING_SETTINGS is the builders' fallback for null
 * settings.
 */
package cz.sollania.portaro.layout;

public record LayoutSettings(String defaultRowWidth, String mainLayoutGap, String columnGap, String rowGap) {
    public static LayoutSettings ZERO_SPACING_SETTINGS = new LayoutSettings(
            Layout.Values.RowWidth.DEFAULT,
            "0px",
            "0px",
            "0px"
    );
}
