/*
 * Finds at most one existing record that matches an incoming document. It searches by title within
 * a department and all its subdepartments, then narrows the search with whatever optional author,
 * ISBN, publisher and year the document carries.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.record.RecordConstants.SearchParams.AUTHOR;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.ISBN;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.PUBLICATION_YEAR;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.PUBLISHER;
import static cz.sollania.portaro.search.CoreSearchParams.DEPARTMENT;

@RequiredArgsConstructor
public class DepartmentedExistingDocumentLoader {

  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, Record> nonDetailedRecordSearchSqlLoader;
  @NonNull
  private final DepartmentAccessor departmentAccessor;

  public Optional<Record> getExistingDocument(ImportDocument document, Department currentDepartment) {
    // getMaxOne receives a callback that fills the search parameters. Null fields leave their
    // criterion unset, so a document with only a title matches on title and department alone.
    return nonDetailedRecordSearchSqlLoader.getMaxOne(p -> {
      p.set(CoreSearchParams.NAME, document.getTitle());
      p.set(DEPARTMENT, departmentAccessor.getAllSubdepartmentsIncludingThis(currentDepartment));
      if (!document.getAuthors().isEmpty()) {
        // Only the first author becomes a criterion; any further authors do not narrow the search.
        p.set(AUTHOR, document.getAuthors().get(0));
      }
      if (document.getIsbn() != null) {
        // The ISBN is checked before it is used as a criterion, and an exception from that check
        // ends the lookup.
        IsbnChecker.throwIfInvalid(document.getIsbn());
        p.set(ISBN, document.getIsbn());
      }
      if (document.getPublisher() != null) {
        p.set(PUBLISHER, document.getPublisher());
      }
      if (document.getPublicationYear() != null) {
        p.set(PUBLICATION_YEAR, document.getPublicationYear());
      }
    });
  }
}
