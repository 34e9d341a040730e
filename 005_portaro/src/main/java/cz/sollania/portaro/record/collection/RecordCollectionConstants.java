package cz.sollania.portaro.record.collection;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.property.PropertyFactory;
import cz.sollania.portaro.commons.property.SimpleProperty;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.record.collection.utils.ShowableRecordCollectionsSearchParameter;
import cz.sollania.portaro.search.SearchParamsConstants;

import java.util.List;
import java.util.UUID;

public class RecordCollectionConstants {

    public static class SearchParams implements SearchParamsConstants {

        /**
         * Collections: the collection with this id. Items: items of this collection.
         */
        public static final SimpleProperty<UUID> RECORD_COLLECTION = PropertyFactory.ofNotFrontendSearchProperty("recordCollection", Texts.ofNative("Record collection"));

        /**
         * Collections: this collection and all its descendants. Items: items of these collections.
         */
        public static final SimpleProperty<UUID> RECORD_COLLECTION_ANCESTOR = PropertyFactory.ofNotFrontendSearchProperty("recordCollectionAncestor", Texts.ofNative("Record collection ancestor"));

        /**
         * Collections with this parent collection.
         */
        public static final SimpleProperty<UUID> RECORD_COLLECTION_PARENT = PropertyFactory.ofNotFrontendSearchProperty("recordCollectionParent", Texts.ofNative("Parent record collection"));

        /**
         * True: only top-level collections (without parent).
         */
        public static final SimpleProperty<Boolean> ROOT_RECORD_COLLECTIONS = PropertyFactory.ofNotFrontendSearchProperty("rootRecordCollections", Texts.ofNative("Top-level record collections"));

        /**
         * Ids of users owning the collection (or the user record collection link).
         */
        public static final SimpleProperty<List<Integer>> RECORD_COLLECTION_OWNER = PropertyFactory.ofNotFrontendSearchProperty("recordCollectionOwner", Texts.ofNative("Record collection owner"));

        public static final SimpleProperty<List<RecordCollectionCategory>> RECORD_COLLECTION_CATEGORY = PropertyFactory.ofNotFrontendSearchProperty("recordCollectionCategory", Texts.ofNative("Record collection category"));

        /**
         * Collections containing some of the records; items of the records.
         */
        public static final SimpleProperty<List<UUID>> RECORD = PropertyFactory.ofNotFrontendSearchProperty("recordCollectionRecord", Texts.ofNative("Record"));

        public static final SimpleProperty<ShowableRecordCollectionsSearchParameter> SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER = PropertyFactory.ofNotFrontendSearchProperty("showableRecordCollections", Texts.ofNative("Showable record collections"));
    }
}
