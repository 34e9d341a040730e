/*
 * Builds an SdiRequest from a row by resolving its three ids. The user and department go through
 * their loaders, and the periodicity through the Periodicity codebook.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * opac_sdi row to SDI request, with its user and department loaded.
 */
@RequiredArgsConstructor
public class SdiRequestFromEntityConverter implements Converter<SdiRequestEntity, SdiRequest> {

    @NonNull private final ByIdLoadable<User, Integer> userLoader;
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;

    /**
     * Each conversion calls both loaders, so converting many rows loads their users and
     * departments one by one. A missing user, department or periodicity fails the whole
     * conversion.
     */
    @Override
    public SdiRequest convert(@NonNull SdiRequestEntity source) {
        return new SdiRequest(
                source.getId(),
                source.getName(),
                userLoader.getById(source.getUserId()),
                departmentLoader.getById(source.getDepartmentId()),
                source.getQuery(),
                Periodicity.CODEBOOK.getById(source.getPeriodicityId()),
                source.getCreateDate(),
                source.getTerminationDate(),
                source.getActive(),
                source.getDeletable()
        );
    }
}
