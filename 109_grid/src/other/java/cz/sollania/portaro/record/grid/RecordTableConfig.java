/*
 * Spring configuration that wires the record grid: one converter turns Records into RecordRow
 * table rows, one editor applies edits to grid rows, and the grid controller is built from both.
 * Once the application is ready, it adds the TABLE_ROW view format to the format codebook and
 * registers the same converter for Record under that format in the shared viewable-items
 * converter. Every collaborator comes in through the constructor.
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
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.grid.edit.RecordGridRowEditor;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.view.ViewFormat;
import cz.sollania.portaro.view.ViewableItemsConverter;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
@Configuration
public class RecordTableConfig {

    @NonNull
    private final ViewableItemsConverter viewableItemsConverter;
    @NonNull
    private final RecordEditationFactory recordEditationFactory;
    @NonNull
    private final FieldValueCommandResolver fieldValueCommandResolver;
    @NonNull
    private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;
    @NonNull
    private final RecordFieldEditor recordFieldEditor;
    @NonNull
    private final RecordStatusResolver recordStatusResolver;
    @NonNull
    private final SecurityManager securityManager;
    @NonNull
    private final ContextualVisibleDepartmentsLoader assignableDepartmentsLoader;
    /**
     * This function receives a Record and a Department and returns a list of RecordHolding; the
     * row converter uses it within an authenticated context.
     */
    @NonNull
    private final AuthenticatedContextualFunction<Record, Department, List<RecordHolding>> visibleRecordHoldingsResolver;
    @NonNull
    private final CacheDeletableById recordCache;
    @NonNull
    private final StaticCodebook<ViewFormat, String> viewFormatLoader;

    @Bean
    public RecordGridApiController recordGridApiController(){
        // Because @Configuration proxies bean methods by default, these inner calls return the
        // container's single converter and editor rather than new instances.
        return new RecordGridApiController(recordsToRecordRowsConverter(), recordGridRowEditor());
    }

    @Bean
    public RecordGridRowEditor recordGridRowEditor(){
        // recordCache goes to the editor only, which lets it delete cached records by id.
        return new RecordGridRowEditor(recordEditationFactory, fieldValueCommandResolver, fieldTypeLoader, recordFieldEditor, recordCache);
    }

    @Bean
    public ViewableItemsTypedConverter<Record, RecordRow> recordsToRecordRowsConverter(){
        return (ViewableItemsTypedConverter) new RecordToRecordRowsConverter(recordStatusResolver, securityManager, assignableDepartmentsLoader, visibleRecordHoldingsResolver);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerModule(){
        viewFormatLoader.add(ViewFormat.TABLE_ROW);
        // The proxied call hands the registry the same converter instance that the controller
        // uses.
        viewableItemsConverter.register(Record.class, ViewFormat.TABLE_ROW, recordsToRecordRowsConverter());
    }

}
