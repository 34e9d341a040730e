package cz.sollania.portaro.json;

/**
 * Base of the marker types used with Jackson's JsonView to select which properties are serialized.
 */
public class JsonViews {
}
