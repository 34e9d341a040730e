package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.record.edit.RecordEditation;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * A user's editation command with the editation of the user's own record (if any) and of the
 * records depending on it, saved together by a foreign system sync.
 */
public record UserRecordEditationCommand<C extends UserEditationCommand>(
        @NonNull C userEditationCommand,
        @Nullable RecordEditation recordEditation,
        @NonNull List<RecordEditation> dependentEditations
) {

    public static <C extends UserEditationCommand> UserRecordEditationCommand<C> ofUserEditationOnly(@NonNull C userEditationCommand) {
        return new UserRecordEditationCommand<>(userEditationCommand, null, List.of());
    }
}
