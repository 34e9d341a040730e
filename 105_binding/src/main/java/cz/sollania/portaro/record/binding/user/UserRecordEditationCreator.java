/*
 * Builds record editations for users' person authority records. ofNewRecord creates a record in
 * the fond given by the provider, reusing the user's record id when one is set. It then writes the
 * user's generated name into the authority person name subfield. ofExistingRecord loads the record
 * by the user's id and opens it for editing. Both pass the holding departments and context to the
 * factory's withHoldingsWithoutCtx; neither saves anything, which is left to callers such as
 * AdhocUserRecordCreatorOrGetter.
 */
package cz.sollania.portaro.record.binding.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.creation.RecordEditationCreator;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserStringGenerator;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

@RequiredArgsConstructor
@Slf4j
public class UserRecordEditationCreator implements RecordEditationCreator<User> {

    @NonNull
    private final Provider<@NonNull Fond> userPersonAuthorityFondProvider;
    @NonNull
    private final RecordEditationFactory recordEditationFactory;
    @NonNull
    private final RecordEditationHelper recordEditationHelper;
    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull
    private final UserStringGenerator prettyUserNameGenerator;


    @Override
    public RecordEditation ofNewRecord(
            @NonNull User user,
            @NonNull List<Department> holdingDepartments,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        // The fond is fetched from the provider on every call rather than cached.
        val fond = userPersonAuthorityFondProvider.get();

        RecordEditation recordEditation;
        // With a non-null rid, the new record takes the id already stored on the user, so the
        // user's rid matches the record without an update. Otherwise ofNew is called without an
        // id.
        if (user.getRid() != null) {
            // user already has a person authority record id, reuse it
            recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx).ofNew(user.getRid(), fond).build(currentAuth);
        } else {
            recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx).ofNew(fond).build(currentAuth);
        }
        val name = prettyUserNameGenerator.generate(user);
        // The name is set on the editation only, in the Name subfield of the AuthorityPersonName
        // field; nothing is persisted until the caller publishes or saves.
        recordEditationHelper.setStringSubfieldValue(
                name,
                true,
                RecordWellKnownFields.AuthorityPersonName.TYPE_ID,
                true,
                RecordWellKnownFields.AuthorityPersonName.Name.TYPE_ID,
                recordEditation,
                ctx,
                currentAuth
        );
        return recordEditation;
    }

    @Override
    public RecordEditation ofExistingRecord(
            @NonNull User user,
            @NonNull List<Department> holdingDepartments,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        // Requires the user to have a record id; AdhocUserRecordCreatorOrGetter calls this only
        // when getRid() is non-null.
        val record = recordLoader.getById(user.getRid());
        // Unlike ofNewRecord, this does not write the user's name, so a changed user name is not
        // carried into an existing record here.
        return recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx).ofExisting(record).build(currentAuth);
    }
}
