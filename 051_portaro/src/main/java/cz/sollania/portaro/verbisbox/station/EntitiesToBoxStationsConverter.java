/*
 * Turns box_station rows into BoxStation values, keeping their order.
 */
package cz.sollania.portaro.verbisbox.station;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EntitiesToBoxStationsConverter implements Converter<List<? extends BoxStationEntity>, List<BoxStation>> {

    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;

    @Override
    public List<BoxStation> convert(@NonNull List<? extends BoxStationEntity> entities) {
        // Each row triggers its own department load by id, so rows sharing a department ask the
        // loader once per row.
        return entities.stream()
                .map(entity -> new BoxStation(entity.getId(), entity.getName(), departmentLoader.getById(entity.getDepartmentId())))
                .toList();
    }
}
