/*
 * Renders a list of query fragments joined under one XML-style element named by the junction,
 * skipping null and empty fragments.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;

public class ZQueryJunction {

	protected String junction;

	protected List<?> items;

	public ZQueryJunction(String junction, List<?> items) {
		this.junction = junction;
		this.items = items;
	}

	/**
	 * Example: items "a", "", null, "b" with junction and give "<and>ab</and>". Items "", "b" give
	 * just "b", unwrapped. A single item is returned as its own text without filtering, and a null
	 * or empty list gives "".
	 */
	@Override
	public String toString() {
		if (ListUtil.isNullOrEmpty(items)) {
			return "";
		}
		if (items.size() == 1) {
			return items.get(0) == null ? "" : items.get(0).toString();
		}

		StringBuilder sb = new StringBuilder();
		int writedItemsCount = 0;

		for (Object item : items) {
			if (item != null && StringUtil.hasLength(item.toString())) {
				sb.append(item);
				writedItemsCount++;
			}
		}

		if (writedItemsCount > 1) {
			sb.insert(0, "<" + junction + ">");
			sb.append("</").append(junction).append(">");
		}

		return sb.toString();
	}
}
