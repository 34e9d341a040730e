package cz.sollania.portaro.search.field;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.StaticCodebook;

/**
 * Search fields built into the program (not defined by field types), and the codebook of all of
 * them; other parts add their built-in fields to the codebook.
 */
public class StaticSearchFields {

    public static final BasicSearchField WHATEVER = BasicSearchField.createBuiltIn("whatever", CoreConstants.Datatype.TEXT);
    public static final BasicSearchField NAME = BasicSearchField.createBuiltIn("name", CoreConstants.Datatype.TEXT);
    public static final BasicSearchField NOTE = BasicSearchField.createBuiltIn("note", CoreConstants.Datatype.TEXT);
    public static final BasicSearchField KIND = BasicSearchField.createBuiltIn("kind", CoreConstants.Datatype.TEXT);
    public static final BasicSearchField SUBKIND = BasicSearchField.createBuiltIn("subkind", CoreConstants.Datatype.TEXT);
    /** Departments where the record is public */
    public static final BasicSearchField DEPARTMENT = BasicSearchField.createBuiltIn("department", CoreConstants.Datatype.DEPARTMENT);
    /** Departments holding the record, public or not */
    public static final BasicSearchField UNRESTRICTED_DEPARTMENT = BasicSearchField.createBuiltIn("unrestrictedDepartment", CoreConstants.Datatype.DEPARTMENT);
    /** Departments where the record is a draft */
    public static final BasicSearchField DRAFT_DEPARTMENT = BasicSearchField.createBuiltIn("draftDepartment", CoreConstants.Datatype.DEPARTMENT);

    public static final StaticCodebook<SearchField, String> CODEBOOK = StaticCodebook.<SearchField, String>ofDynamicSize(SearchField::getId)
            .add(WHATEVER)
            .add(NAME)
            .add(NOTE)
            .add(KIND)
            .add(SUBKIND)
            .add(DEPARTMENT)
            .add(UNRESTRICTED_DEPARTMENT)
            .add(DRAFT_DEPARTMENT);
}
