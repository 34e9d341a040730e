package cz.sollania.portaro.record.collection.userrecordcollection;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.user.BasicUser;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

/**
 * Link of a user (owner) to a record collection.
 */
@Value
public class UserRecordCollection implements Identified<UUID> {

    @NonNull UUID id;
    @NonNull UUID recordCollectionId;
    @NonNull BasicUser user;
}
