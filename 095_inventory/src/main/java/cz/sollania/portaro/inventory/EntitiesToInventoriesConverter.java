/*
 * Converts a list of InventoryEntity rows into Inventory domain objects by resolving the ids they
 * hold. Creators and last editors are loaded in batches over the whole list before the per-entity
 * pass. Fond and department are then looked up per entity, and locations are parsed from a
 * delimited id string.
 */
package cz.sollania.portaro.inventory;

import cz.sollania.portaro.commons.convert.ChainingConverter;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EntitiesToInventoriesConverter implements Converter<List<? extends InventoryEntity>, List<Inventory>> {

    private final @NonNull ByIdLoadable<Fond, Integer> fondLoader;
    private final @NonNull Converter<String, List<Location>> idsStringToLocationsConverter;
    private final @NonNull ByIdLoadable<Department, Integer> departmentLoader;
    private final @NonNull AllByIdsLoadable<BasicUser, Integer> basicUserLoader;

    /**
     * The parameters come in a different order from the fields, and the single-location converter
     * is not stored directly but wrapped into the list-producing chain below.
     */
    public EntitiesToInventoriesConverter(
            final @NonNull AllByIdsLoadable<BasicUser, Integer> basicUserLoader,
            final @NonNull ByIdLoadable<Fond, Integer> fondLoader,
            final @NonNull ByIdLoadable<Department, Integer> departmentLoader,
            final @NonNull Converter<String, Location> fallbackingStringIdToLocationConverter) {

        this.fondLoader = fondLoader;
        // splits the delimited location ids string and converts each id to a location
        this.idsStringToLocationsConverter = new ChainingConverter<>(
                new StringToStringListConverter(";|").skipBlankItems(),
                new ListToModifiedListConverter<>(fallbackingStringIdToLocationConverter).allowNullSourceValues()
        );
        this.departmentLoader = departmentLoader;
        this.basicUserLoader = basicUserLoader;
    }

    @Override
    public List<Inventory> convert(final @NonNull List<? extends InventoryEntity> entities) {

        // Users are loaded in two batch calls over the whole list, one for creators and one for
        // last editors, each keyed by entity, so the loop below does no per-entity user lookups.
        final Map<? extends InventoryEntity, @NonNull BasicUser> entityToCreatorMap = BatchFiller.of(this.basicUserLoader).load(
                entities,
                InventoryEntity::getCreatorUserId
        );

        final Map<? extends InventoryEntity, @NonNull BasicUser> entityToLastEditorMap = BatchFiller.of(this.basicUserLoader).load(
                entities,
                InventoryEntity::getLastEditorUserId
        );

        return ListUtil.convert(
                entities,
                source -> {

                    // The whole location ids string goes to the chained converter built in the
                    // constructor, which splits it and converts each part to a Location.
                    final List<Location> locations = this.idsStringToLocationsConverter.convert(source.getLocationIdsString());
                    // Fond and department ids are optional: a null id gives a null reference
                    // without calling the loader, while a present id is loaded one entity at a
                    // time.
                    final Fond fond = source.getFondId() != null ? this.fondLoader.getById(source.getFondId()) : null;
                    final Department department = source.getDepartmentId() != null ? this.departmentLoader.getById(source.getDepartmentId()) : null;
                    // Read with the same entity instances the batch maps were built from; an
                    // entity with no entry in a map gets a null user.
                    final BasicUser creator = entityToCreatorMap.get(source);
                    final BasicUser lastEditor = entityToLastEditorMap.get(source);

                    // The status stays a raw id, while fond, department, locations and users are
                    // passed as loaded objects; dates and numbering fields are copied as they are.
                    return new Inventory(
                            source.getId(),
                            source.getName(),
                            locations,
                            fond,
                            department,
                            source.getInventoryStatusId(),
                            source.getDate(),
                            source.getCreateDate(),
                            source.getCloseDate(),
                            creator,
                            lastEditor,
                            source.getIncludeIssues(),
                            source.getSignaturePrefix(),
                            source.getLastSignature(),
                            source.getFirstAccessNumber(),
                            source.getLastAccessNumber()
                    );
                }
        );
    }
}
