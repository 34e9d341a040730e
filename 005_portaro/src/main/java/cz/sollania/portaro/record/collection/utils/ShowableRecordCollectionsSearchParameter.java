package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * Collections which the user may see: own ones of the private categories, and those of the public
 * categories in the given departments.
 */
@Value
public class ShowableRecordCollectionsSearchParameter {

    @NonNull BasicUser user;
    @NonNull List<RecordCollectionCategory> privateCategories;
    @NonNull List<RecordCollectionCategory> publicCategories;
    @NonNull List<Department> departments;

    public boolean matches(@NonNull RecordCollection collection) {
        if (privateCategories.contains(collection.getRecordCollectionCategory()) && collection.getOwner().equals(user)) {
            return true;
        }
        return publicCategories.contains(collection.getRecordCollectionCategory()) && departments.contains(collection.getDepartment());
    }
}
