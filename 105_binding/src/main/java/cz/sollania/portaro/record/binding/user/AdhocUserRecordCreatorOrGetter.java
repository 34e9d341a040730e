/*
 * Ensures a user has a record and links it to the user, all in one transaction. It gets a record
 * editation from the injected creator: a new record when the user has no record id, otherwise the
 * existing one. A draft is published and a non-draft is saved only if modified. A user edit is
 * then given the editation before the record is returned.
 */
package cz.sollania.portaro.record.binding.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.creation.RecordEditationCreator;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationFactory;

import jakarta.transaction.Transactional;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AdhocUserRecordCreatorOrGetter {

    @NonNull
    private final RecordEditationCreator<User> userRecordEditationCreator;
    @NonNull
    private final UserEditationFactory userEditationFactory;


    @Transactional
    public Record createAndPersistOrGetExisting(User user, Department ctx, UserAuthentication currentAuth) {
        RecordEditation recordEditation;
        if (user.getRid() == null) {
            // Passing the context as the only holding department means the record is held by that
            // department alone.
            recordEditation = userRecordEditationCreator.ofNewRecord(user, List.of(ctx), ctx, currentAuth);
        } else {
            recordEditation = userRecordEditationCreator.ofExistingRecord(user, List.of(ctx), ctx, currentAuth);
        }
        // A new record stays a draft until published, so existing records skip the publish and are
        // written only when changed.
        if (recordEditation.isDraft()) {
            recordEditation.publish(ctx, currentAuth);
        } else {
            recordEditation.saveIfModified(ctx, currentAuth);
        }

        // update user
        userEditationFactory.ofExistingUser(user, ctx, currentAuth)
                .map(userEditationCommand -> userEditationCommand.withRecordEditation(recordEditation))
                .saveIfModified();

        return recordEditation.getRecord();
    }

}
