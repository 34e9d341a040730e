/*
 * Decides whether a search factory applies to the given search params by comparing their
 * datasource group with the configured desiredGroup. An explicit datasource group param takes
 * precedence; otherwise the datasource param is asked whether it belongs to the group. Params that
 * are not MapBackedParams give null from both lookups and so never match.
 */
package cz.sollania.portaro.record.search.factory;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.SearchParams;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"desiredGroup"})})
public class SearchFactoryResolverMatcherByDatasourceGroup implements SearchFactoryResolverMatcher {

  @NonNull
  private final String desiredGroup;

  @Override
  public boolean matches(SearchParams params) {
    String datasourceGroup = ObjectUtil.castedGetOrNull(params, MapBackedParams.class, p -> p.get(RecordConstants.SearchParams.DATASOURCE_GROUP));
    // When the group param is set it decides alone, even if a datasource param is also present.
    if (datasourceGroup != null) {
      return datasourceGroup.equals(desiredGroup);
    }
    Datasource datasource = ObjectUtil.castedGetOrNull(params, MapBackedParams.class, p -> p.get(RecordConstants.SearchParams.DATASOURCE));
    return datasource != null && datasource.isOfGroup(desiredGroup);
  }
}
