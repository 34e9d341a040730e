/*
 * Bundles the five Edupage collections (subjects, classes, classrooms, students and teachers),
 * each wrapped in DataInRows; the constructor rejects null for any of them.
 */
package cz.sollania.portaro.ext.edupage.datatypes;

import lombok.NonNull;
import lombok.Value;

/**
 * Representuje data ze systému Edupage
 */
@Value
public class EdupageDataResponse {
    @NonNull
    DataInRows<EdupageSubject> subjects;
    @NonNull
    DataInRows<EdupageClass> classes;
    @NonNull
    DataInRows<EdupageClassroom> classrooms;
    @NonNull
    DataInRows<EdupageStudent> students;
    @NonNull
    DataInRows<EdupageTeacher> teachers;
}
