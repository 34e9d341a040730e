/*
 * Source of all filter_matcher relations, read in one call by SpringDbFilterEntityLoader.
 */
package cz.sollania.portaro.filter;

import java.util.List;

public interface FilterMatcherRelationDtoLoader {

    List<FilterMatcherRelationEntity> getAll();

}
