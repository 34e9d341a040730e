/*
 * Wires the record grid (table view) into the Spring context by building a row converter, a row
 * editor and a row settings generator from injected services and passing them to the grid API
 * controller. Because the class is a Spring @Configuration, calls between its @Bean methods return
 * the container's single instance rather than new objects. The controller and the view registry
 * therefore share one converter. Once the application is ready, registerModule publishes the
 * table-row view format, registers that converter for records under it and registers the
 * parent-row search parameter.
 */
package cz.sollania.portaro.record.grid;

import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.contextual.ContextualVisibleDepartmentsLoader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.grid.RecordRow;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordStatusResolver;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.fieldtype.EditableFieldTypesToFieldTypeDefinitionConverter;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondInheritanceLoader;
import cz.sollania.portaro.record.grid.edit.RecordGridRowEditor;
import cz.sollania.portaro.record.grid.row.RowSettingsGenerator;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.search.MappableSearchParamsRegistry;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.view.ViewFormat;
import cz.sollania.portaro.view.ViewableItemsConverter;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
@Configuration
public class RecordTableConfig {

    @NonNull private final ViewableItemsConverter viewableItemsConverter;
    @NonNull private final RecordEditationFactory recordEditationFactory;
    @NonNull private final FieldValueCommandResolver fieldValueCommandResolver;
    @NonNull private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;
    @NonNull private final RecordFieldEditor recordFieldEditor;
    @NonNull private final RecordStatusResolver recordStatusResolver;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final ContextualVisibleDepartmentsLoader assignableDepartmentsLoader;
    @NonNull private final AuthenticatedContextualFunction<Record, Department, List<RecordHolding>> visibleRecordHoldingsResolver;
    @NonNull private final CacheDeletableById recordCache;
    @NonNull private final StaticCodebook<ViewFormat, String> viewFormatLoader;
    @NonNull private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;
    @NonNull private final FondInheritanceLoader enabledFondInheritanceLoader;
    @NonNull private final FieldTypesByFondLoader fieldTypesByFondLoader;
    @NonNull private final EditableFieldTypesToFieldTypeDefinitionConverter editableFieldTypesToFieldTypeDefinitionConverter;
    @NonNull private final MappableSearchParamsRegistry mappableSearchParamsRegistry;

    @Bean
    public RecordGridApiController recordGridApiController() {
        // fieldTypesByFondLoader goes both to the controller and to the row settings generator, so
        // both resolve field types through the same loader.
        return new RecordGridApiController(recordsToRecordRowsConverter(), recordGridRowEditor(), fieldTypesByFondLoader, editableFieldTypesToFieldTypeDefinitionConverter, rowSettingsGenerator());
    }

    @Bean
    public RecordGridRowEditor recordGridRowEditor() {
        // The record cache is handed to the editor, so the editor can evict records by id when it
        // changes them.
        return new RecordGridRowEditor(recordEditationFactory, fieldValueCommandResolver, fieldTypeLoader, recordFieldEditor, recordCache);
    }

    @Bean
    public ViewableItemsTypedConverter<Record, RecordRow> recordsToRecordRowsConverter() {
        // The raw-type cast lets the concrete converter be returned as the Record-to-RecordRow
        // typed converter without a compile-time generic check.
        return (ViewableItemsTypedConverter) new RecordToRecordRowsConverter(recordStatusResolver, securityManager, assignableDepartmentsLoader, visibleRecordHoldingsResolver);
    }

    @Bean
    public RowSettingsGenerator rowSettingsGenerator() {
        return new RowSettingsGenerator(enabledIncludableFondsExpander, enabledFondInheritanceLoader, fieldTypesByFondLoader);
    }

    /**
     * Runs only after the context has fully started, so every bean used here, including the
     * proxied converter, already exists when registration happens.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        viewFormatLoader.add(ViewFormat.TABLE_ROW);
        // Passes the same converter bean the controller received, so records requested in
        // TABLE_ROW format anywhere go through identical conversion.
        viewableItemsConverter.register(Record.class, ViewFormat.TABLE_ROW, recordsToRecordRowsConverter());

        // Makes the parent-row-id parameter known to the search parameter registry as a datatyped
        // parameter.
        mappableSearchParamsRegistry.registerDatatyped(RecordGridConstants.SearchParams.PARENT_ROW_ID);
    }
}
