/*
 * Holds the string constants shared by the layout builders (part type names, row width values and
 * prop keys), plus the 30px spacing settings that every new LayoutBuilder starts with.
 */
package cz.sollania.portaro.layout;

public class Layout {

    public static class Parts {
        /**
         * Builders compare part types against these lowercase strings, not against LayoutPartType.
         */
        public static String ROW = "row";
        public static String COLUMN = "column";
        public static String COMPONENT = "component";
    }

    public static class Values {
        public static class RowWidth {
            public static String DEFAULT = "default";
            public static String WIDE = "wide";
            public static String FULLSCREEN = "fullscreen";
        }

        /**
         * Default row width with 30px main, column and row gaps.
         */
        public static LayoutSettings DEFAULT_SPACING_SETTINGS = new LayoutSettings(
                RowWidth.DEFAULT,
                "30px",
                "30px",
                "30px");
    }

    public static class Props {
        public static String COLUMN_RATIOS = "columnRatios";
        public static String COLUMN_NUMBER = "columnNumber";
        public static String ROW_WIDTH = "rowWidth";
        public static String IS_ASIDE = "isAside";
        // for svelte components
        public static String SVELTE_COMPONENT_PROPS = "componentProps";
    }
}
