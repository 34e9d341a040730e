/*
 * Builds a Google Wallet pass class whose card template shows the text modules of a given pass
 * object. Modules are grouped in order into rows of at most three. Each item refers back to its
 * module by id through a field path rather than copying the text.
 */
package cz.sollania.portaro.ext.wallet.googlepassbuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public record GooglePassClass(
		String id,
		Map<String, Object> classTemplateInfo
) {
	public static GooglePassClass fromObject(String id, GooglePassObject passObject) {
		var cardRowTemplateInfos = new ArrayList<Map<String, Object>>();
		var modules = passObject.textModulesData();

		// text modules are laid out in rows of up to three items
		for (int i = 0; i < modules.size(); i += 3) {
			// Example with 7 modules: i = 0, 3, 6 gives groups of 3, 3 and 1. No modules gives an
			// empty row list.
			List<GooglePassObject.GPTextModule> group = modules.subList(i, Math.min(i + 3, modules.size()));
			cardRowTemplateInfos.add(buildRow(group));
		}

		var classTemplateInfo = Map.<String, Object>of(
				"cardTemplateOverride", Map.of("cardRowTemplateInfos", cardRowTemplateInfos)
		);

		return new GooglePassClass(id, classTemplateInfo);
	}

	private static Map<String, Object> buildRow(List<GooglePassObject.GPTextModule> group) {
		Map<String, Object> row = new HashMap<>();

		// The loop only ever produces groups of 1 to 3 items, so these cases cover every group.
		switch (group.size()) {
			case 1 -> row.put("oneItem", Map.of("item", createItem(group.get(0))));
			case 2 -> row.put("twoItems", Map.of(
					"startItem", createItem(group.get(0)),
					"endItem", createItem(group.get(1))
			));
			case 3 -> row.put("threeItems", Map.of(
					"startItem", createItem(group.get(0)),
					"middleItem", createItem(group.get(1)),
					"endItem", createItem(group.get(2))
			));
		}

		return row;
	}

	private static Map<String, Object> createItem(GooglePassObject.GPTextModule data) {
		// The path names the module id, so ids must match the object's textModulesData entries.
		String fieldPath = String.format("object.textModulesData['%s']", data.id());
		return Map.of(
				"firstValue", Map.of(
						"fields", List.of(Map.of("fieldPath", fieldPath))
				)
		);
	}
}
