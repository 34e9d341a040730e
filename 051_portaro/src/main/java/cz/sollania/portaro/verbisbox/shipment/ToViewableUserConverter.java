package cz.sollania.portaro.verbisbox.shipment;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * The user whom a shipment is for (the manager knows him by id only).
 */
@RequiredArgsConstructor
public class ToViewableUserConverter implements Converter<Integer, BasicUser> {

    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;

    @Override
    public BasicUser convert(@NonNull Integer userId) {
        return basicUserLoader.getById(userId);
    }
}
