package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Nacita uzivatele pres hromadny loader podle seznamu id (i jednotlive, jako seznam o jednom id).
 */
@RequiredArgsConstructor
public class AllByIdsLoadableUserLoader implements UserLoader {

    @NonNull private final AllByIdsLoadable<User, Integer> allByIdsLoader;

    @Override
    public User getById(@NonNull Integer id) {
        return DataUtils.getByIdUsingAllByIds(allByIdsLoader, User.class, id);
    }

    @Override
    public List<User> getAllByIds(@NonNull List<Integer> ids) {
        return allByIdsLoader.getAllByIds(ids);
    }
}
