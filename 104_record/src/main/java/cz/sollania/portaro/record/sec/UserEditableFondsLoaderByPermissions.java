/*
 * Decides a user's editable fonds by converting each acceptable fond to an action id and asking
 * the permission accessor whether the user's effective permission on that id is granted.
 * Non-evided users get an empty list without any lookup. The nested converters map fonds to action
 * ids and back, with the desiderata fond getting its own id.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.security.permission.ActionPermission;
import cz.sollania.portaro.security.permission.ActionPermissionAccessor;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class UserEditableFondsLoaderByPermissions
        implements UserEditableFondsLoader {

    @NonNull
    private final ActionPermissionAccessor actionPermissionAccessor;
    @NonNull
    private final AllValuesProvider<Fond> acceptableFondsProvider;
    @NonNull
    private final Converter<Fond, Integer> fondToActionIdConverter;

    @Override
    public List<Fond> getAllByUser(BasicUser user) {
        if (!user.isEvided()) {
            return List.of();
        }

        // Does one conversion and one permission lookup for each acceptable fond.
        return ListUtil.filter(acceptableFondsProvider.getAll(), fond -> isFondPermitted(user, fond));
    }

    private boolean isFondPermitted(BasicUser user, Fond fond) {
        // Fails fast with NullPointerException if the converter yields no id, instead of passing
        // null to the permission lookup.
        Integer fondActionId = Objects.requireNonNull(fondToActionIdConverter.convert(fond));
        ActionPermission effectivePermission = actionPermissionAccessor.getEffectivePermission(fondActionId, user);
        return effectivePermission.permitted();
    }

    /**
     * Action id 3100 stands for the desiderata fond, other fonds map to 11000 + fond id.
     */
    @RequiredArgsConstructor
    public static class FondToActionIdConverter implements Converter<Fond, Integer> {

        @NonNull
        private final Provider<Optional<Fond>> desiderataFondProvider;

        @Override
        public Integer convert(@NonNull Fond fond) {
            // The provider is queried on every conversion rather than once, so each call compares
            // against its current answer.
            Optional<Fond> desiderataFond = desiderataFondProvider.get();

            if (desiderataFond.isPresent() && desiderataFond.get().equals(fond)) {
                return 3100;
            }

            // For example, fond id 5 gives 11005.
            return 11000 + fond.getId();
        }
    }

    @RequiredArgsConstructor
    private static class ActionIdToFondConverter implements Converter<Integer, Fond> {

        @NonNull
        private final ByIdLoadable<Fond, Integer> fondLoader;
        @NonNull
        private final Provider<Optional<Fond>> desiderataFondProvider;

        @Override
        public Fond convert(@NonNull Integer actionId) {
            if (actionId == 3100) {
                // Throws NoSuchElementException when the provider returns an empty Optional.
                return desiderataFondProvider.get().orElseThrow();
            }

            // Only 11001 to 11999 are mapped, meaning fond ids 1 to 999; for example, 11005 loads
            // fond 5, while 11000 or 12000 fall through to null.
            if (actionId >= 11001 && actionId < 12000) {
                int fondId = actionId - 11000;
                return fondLoader.getById(fondId);
            }

            return null;
        }
    }
}
