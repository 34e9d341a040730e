/*
 * Reads all filter_matcher rows through a Spring Data JPA repository, sorted by the id property,
 * so grouped matchers come out in relation id order.
 */
package cz.sollania.portaro.filter;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

@RequiredArgsConstructor
public class FilterMatcherRelationDtoLoaderJpa implements FilterMatcherRelationDtoLoader {

    @NonNull private final JpaRepository<FilterMatcherRelationEntity, Integer> repository;

    @Override
    public List<FilterMatcherRelationEntity> getAll() {
        return repository.findAll(Sort.by("id"));
    }
}
