/*
 * An empty subclass of JsonViews that serves as its own view type.
 */
package cz.sollania.portaro.record.json;

import cz.sollania.portaro.json.JsonViews;

public class JsonRecordDetailView extends JsonViews {
}
