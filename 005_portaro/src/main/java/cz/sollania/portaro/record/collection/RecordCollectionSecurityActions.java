/*
 * Declares the permission-checked actions on record collections; each one has a name and the type
 * of the object a check is made about. Most take a collection as their subject, others take a
 * record, a user, a creation request or a subtree, and the favourites action has no subject.
 */
package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.collection.api.RecordCollectionCreationRequest;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.utils.RecordCollectionsSubtree;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.BasicUser;

/**
 * Akce sbirek (kolekci) zaznamu overovane opravnenim.
 */
public class RecordCollectionSecurityActions {

    /**
     * Vlozeni zaznamu (predmet) do nektere ze sbirek.
     */
    public static final Action<Record> COLLECTIONS_INSERT_RECORD = Action.withSubject("CollectionsInsertRecord", Record.class);

    /**
     * The subject is the user whose collections would be shown.
     */
    public static final Action<BasicUser> RECORD_COLLECTIONS_SHOW_USERS_COLLECTIONS = Action.withSubject("RecordCollectionsShowUsersCollections", BasicUser.class);
    /**
     * The subject is the intended parent collection, because the new subcollection does not exist
     * yet.
     */
    public static final Action<RecordCollection> RECORD_COLLECTION_CREATE_SUBCOLLECTION = Action.withSubject("RecordCollectionCreateSubcollection", RecordCollection.class);
    /**
     * The subject is the request itself, so a check can see its parent, category, department and
     * creator.
     */
    public static final Action<RecordCollectionCreationRequest> RECORD_COLLECTION_CREATE = Action.withSubject("RecordCollectionCreate", RecordCollectionCreationRequest.class);
    public static final Action<RecordCollection> RECORD_COLLECTION_SHOW_CONTENT = Action.withSubject("RecordCollectionShowContent", RecordCollection.class);
    /**
     * The subject is the collection that receives the insertion, while COLLECTIONS_INSERT_RECORD
     * takes the record instead.
     */
    public static final Action<RecordCollection> RECORD_COLLECTION_INSERT = Action.withSubject("RecordCollectionInsert", RecordCollection.class);
    public static final Action<RecordCollection> RECORD_COLLECTION_EDIT = Action.withSubject("RecordCollectionEdit", RecordCollection.class);
    public static final Action<RecordCollection> RECORD_COLLECTION_DELETE = Action.withSubject("RecordCollectionDelete", RecordCollection.class);
    /**
     * The subject is the subtree returned by RecordCollectionRemover.getSubtree, so the check can
     * judge the whole subtree and not only its top collection.
     */
    public static final Action<RecordCollectionsSubtree> RECORD_COLLECTION_SUBTREE_DELETE = Action.withSubject("RecordCollectionSubtreeDelete", RecordCollectionsSubtree.class);
    /**
     * With a Void subject, the check is made without any object.
     */
    public static final Action<Void> FAVOURITES_PERSIST = Action.withoutSubject("FavouritesPersist");
}
