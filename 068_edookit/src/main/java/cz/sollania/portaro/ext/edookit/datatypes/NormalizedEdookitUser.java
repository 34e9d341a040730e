/*
 * Holds a flattened copy of an Edookit user and builds it from an EdookitUser. mapNewUser picks a
 * category prefix from the concrete subtype and hands it, with the fixed source prefix and the
 * caller's context prefix, to SyncUtil.composeSyncId. Every other value is copied through
 * unchanged, and the employee flag is set only for teachers.
 */
package cz.sollania.portaro.ext.edookit.datatypes;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.sync.SyncUtil;

import java.time.LocalDate;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * The id component carries the composed sync id, not the raw Edookit id, so two subtypes sharing a
 * raw id still get distinct record ids.
 */
public record NormalizedEdookitUser(@NonNull String id,
                                    @NonNull String firstName,
                                    @Nullable String middleName,
                                    @NonNull String lastName,
                                    @Nullable String degreePreceding,
                                    @Nullable String degreeFollowing,
                                    @Nullable LocalDate dateOfBirth,
                                    @Nullable String placeOfBirth,
                                    @Nullable String gender,
                                    @Nullable String personalNumber,
                                    @Nullable String idCardNumber,
                                    @Nullable EdookitUserAddress permanentStayAddress,
                                    @Nullable String organizationName,
                                    @Nullable String organizationIdent,
                                    @Nullable String className,
                                    @Nullable String identifier,
                                    boolean isEmployee) implements IdentifiedRecord<String> {

    /**
     * First part handed to composeSyncId for every user mapped here, ahead of the caller's context
     * prefix.
     */
    public static final String EDOOKIT_SYNC_ID_PREFIX = "edookit";
    public static final String EDOOKIT_SYNC_ID_TEACHER_CATEGORY_PREFIX = "u-";
    public static final String EDOOKIT_SYNC_ID_STUDENT_CATEGORY_PREFIX = "s-";

    public static NormalizedEdookitUser mapNewUser(@NonNull EdookitUser user, String contextPrefix) {
        // the category prefix keeps teacher and student ids apart in the sync id
        String id = user.getId();
        // Stays false for students and for any other subtype; such other subtypes also keep their
        // raw id with no category prefix.
        boolean isEmployee = false;
        if(user instanceof EdookitTeacher){
            // For a teacher with Edookit id 42 the value passed on is "u-42"; a student with the
            // same id gives "s-42".
            id = EDOOKIT_SYNC_ID_TEACHER_CATEGORY_PREFIX+id;
            isEmployee = true;
        }
        if(user instanceof EdookitStudent){
            id = EDOOKIT_SYNC_ID_STUDENT_CATEGORY_PREFIX+id;
        }
        // Arguments follow the record component order, and nullable source values are copied as
        // they are, null included.
        return new NormalizedEdookitUser(
                SyncUtil.composeSyncId(EDOOKIT_SYNC_ID_PREFIX, contextPrefix, id),
                user.getFirstName(),
                user.getMiddleName(),
                user.getLastName(),
                user.getDegreePreceding(),
                user.getDegreeFollowing(),
                user.getDateOfBirth(),
                user.getPlaceOfBirth(),
                user.getGender(),
                user.getPersonalNumber(),
                user.getIdCardNumber(),
                user.getPermanentStayAddress(),
                user.getOrganizationName(),
                user.getOrganizationIdent(),
                user.getClassName(),
                user.getIdentifier(),
                isEmployee);
    }
}
