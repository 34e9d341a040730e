package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * User known by id and printable name only (e.g. for templates); equal to any user with the same id.
 */
@RequiredArgsConstructor
@Getter
public class BasicUserImpl implements BasicUser, Labeled {

    @NonNull private final Integer id;
    @Nullable private final String printableName;

    @Override
    public Text getText() {
        return Texts.ofNative(printableName == null ? String.valueOf(id) : printableName);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BasicUser other && id.equals(other.getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "User " + id;
    }
}
