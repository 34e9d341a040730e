/*
 * Whether a text value is shown on one line or on several.
 */
package cz.sollania.portaro.record.detail.format;

public enum TextViewSize {

    ONELINE,
    MULTILINE,
}
