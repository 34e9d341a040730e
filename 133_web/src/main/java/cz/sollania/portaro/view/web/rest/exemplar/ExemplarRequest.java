package cz.sollania.portaro.view.web.rest.exemplar;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay;
import cz.sollania.portaro.exemplar.customvalue.CustomValue;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyHint;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList;
import cz.sollania.portaro.formannotation.annotations.formfield.RequiredFormFields;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.validation.BeforeRequiredValidation;
import cz.sollania.portaro.form.validation.RequiredFieldsValidation;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorLocalization;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.date.DateEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.form.editor2.list.ListEditor;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.object.ObjectEditor;
import cz.sollania.portaro.formannotation.annotations.valueeditor.price.PriceEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.editor2.year.YearEditor;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.view.web.rest.exemplar.unique.ExemplarsUniqueIdentifiers;

import jakarta.annotation.Nullable;
import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.PastOrPresent;
import jakarta.validation.constraints.Size;

import java.time.Instant;
import java.util.List;

import lombok.With;
import lombok.experimental.FieldNameConstants;

/**
 * Constraints with no groups attribute, such as the NotNull on document, PastOrPresent, Min and
 * Size, belong to the Jakarta Default group. The NotNull and NotEmpty checks marked
 * RequiredFieldsValidation belong only to that group, so each set runs only when its own group is
 * validated.
 */
@FormSubmit(path = "/api/exemplars")
@BeforeRequiredValidation(bean = "exemplarRequestPreValidationDefaultModifier")
@AfterRequiredValidationViolation(bean = "exemplarRequestDefaulter")
@FieldsWhiteList(bean = "editableExemplarRequestPropsProvider", resolveOnlyExplicitlyInvolved = false)
@RequiredFormFields(bean = "editableExemplarRequestPropsProvider", groups = RequiredFieldsValidation.class, resolveOnlyExplicitlyInvolved = true)
@VolumableDocumentExemplarRequest
@ExemplarsUniqueIdentifiers(groups = RequiredFieldsValidation.class)
@FieldNameConstants
@Form(id = "exemplar", title = "{commons.Exemplare}")
@With
public record ExemplarRequest(
        Integer id,

        @NotNull
        cz.sollania.portaro.record.Record document,

        Volume volume,

        Boolean confirmed,

        @Nullable
        Integer invoiceItem,

        @FormPropertyLabel("{exemplar.department}")
        @FormPropertyHint("{exemplar.department.hint}")
        @SingleAcceptableEditor(valuesSourceBean = "exemplarableEditableDepartmentsAuthenticatedContextualProvider",
                switchToInlineModeThreshold = 3)
        @RequiredFormFields.Involve
        Department department,

        @FormPropertyLabel("{exemplar.location}")
        @FormPropertyHint("{exemplar.location.hint}")
        @SingleAcceptableEditor(valuesSourceBean = "editableLocationsAuthenticatedContextualProvider",
                switchToInlineModeThreshold = 3)
        @RequiredFormFields.Involve
        Location location,

        @FormPropertyLabel("{exemplar.loanCategory}")
        @FormPropertyHint("{exemplar.loanCategory.hint}")
        @SingleAcceptableEditor(valuesSourceBean = "loanCategoryLoader",
                switchToInlineModeThreshold = 3)
        @RequiredFormFields.Involve
        LoanCategory loanCategory,


        @FormPropertyLabel("{exemplar.thematicGroup}")
        @FormPropertyHint("{exemplar.thematicGroup.hint}")
        @SingleAcceptableEditor(valuesSourceBean = "thematicGroupLoader",
                switchToInlineModeThreshold = 3)
        @NotNull(groups = RequiredFieldsValidation.class)
        ThematicGroup thematicGroup,

        @FormPropertyLabel("{exemplar.acquisitionWay}")
        @FormPropertyHint("{exemplar.acquisitionWay.hint}")
        @SingleAcceptableEditor(valuesSourceBean = "acquisitionWayLoader",
                switchToInlineModeThreshold = 3)
        @NotNull(groups = RequiredFieldsValidation.class)
        AcquisitionWay acquisitionWay,

        @FormPropertyLabel("{exemplar.creationDate}")
        @FormPropertyHint("{exemplar.creationDate.hint}")
        @DateEditor(granularity = DateValueEditorGranularity.DATE_ONLY)
        @PastOrPresent
        @NotNull(groups = RequiredFieldsValidation.class)
        Instant creationDate,

        @FormPropertyLabel("{exemplar.customValue}")
        @FormPropertyHint("{exemplar.customValue.hint}")
        @SingleAcceptableEditor(valuesSourceBean = "customValueLoader",
                switchToInlineModeThreshold = 3)
        CustomValue customValue,

        @FormPropertyLabel("{exemplar.status}")
        @FormPropertyHint("{exemplar.status.hint}")
        @SingleAcceptableEditor(valuesSourceBean = "exemplarStatusLoader", visibleIfSingleValue = true,
                switchToInlineModeThreshold = 3)
        @NotNull(groups = RequiredFieldsValidation.class)
        ExemplarStatus status,

        @FormPropertyLabel("{exemplar.price}")
        @FormPropertyHint("{exemplar.price.hint}")
        @PriceEditor(valuesSourceBean = "currencyLoader")
        @Nullable
        @Min(0)
        Price price,

        @FormPropertyLabel("{exemplar.owner}")
        @FormPropertyHint("{exemplar.owner.hint}")
        @TextEditor
        @Size(min = 1, max = 30)
        @NullableNotBlank
        String owner,

        @FormPropertyLabel("{exemplar.acquisitionYear}")
        @FormPropertyHint("{exemplar.acquisitionYear.hint}")
        @YearEditor
        Integer acquisitionYear,

        @FormPropertyLabel("{exemplar.note}")
        @FormPropertyHint("{exemplar.note.hint}")
        @TextEditor
        @Size(min = 1, max = 255)
        @NullableNotBlank
        String note,

        @FormPropertyLabel("{exemplar.internalNote}")
        @FormPropertyHint("{exemplar.internalNote.hint}")
        @TextEditor
        @Size(min = 1, max = 255)
        @NullableNotBlank
        String internalNote,

        @FormPropertyLabel("{exemplar.account}")
        @FormPropertyHint("{exemplar.account.hint}")
        @SingleAcceptableEditor(valuesSourceBean = "accountLoader",
                switchToInlineModeThreshold = 3)
        @NotNull(groups = RequiredFieldsValidation.class)
        Account account,

        @FormPropertyLabel("{exemplar.invoiceNumber}")
        @FormPropertyHint("{exemplar.invoiceNumber.hint}")
        @TextEditor
        @Size(min = 1, max = 30)
        @NullableNotBlank
        String invoiceNumber,

        @FormPropertyLabel("{exemplar.attachments}")
        @FormPropertyHint("{exemplar.attachments.hint}")
        @TextEditor
        @Size(min = 1, max = 25)
        @NullableNotBlank
        String attachments,

        @FormPropertyLabel("{exemplar.order}")
        @FormPropertyHint("{exemplar.order.hint}")
        @NumberEditor
        @Min(0)
        @NotNull(groups = RequiredFieldsValidation.class)
        Integer order,

        @FormPropertyLabel("{exemplar.supplier}")
        @FormPropertyHint("{exemplar.supplier.hint}")
        @TextEditor
        @Size(min = 1, max = 250)
        @NullableNotBlank
        String supplier,

        @FormPropertyLabel("{exemplar.type}")
        @FormPropertyHint("{exemplar.type.hint}")
        @SingleAcceptableEditor(valuesSourceBean = "exemplarTypeLoader",
                switchToInlineModeThreshold = 3)
        @RequiredFormFields.Involve
        ExemplarType type,

        @FormPropertyLabel("{exemplar.quantity}")
        @FormPropertyHint("{exemplar.quantity.hint}")
        @NumberEditor
        @Min(0)
        Integer quantity,

        @FormPropertyLabel("{exemplar.bundledVolumeNumber}")
        @FormPropertyHint("{exemplar.bundledVolumeNumber.hint}")
        @TextEditor
        @Size(min = 1, max = 30)
        @NullableNotBlank
        String bundledVolumeNumber,

        @FormPropertyLabel("{exemplar.bundledVolumeYear}")
        @FormPropertyHint("{exemplar.bundledVolumeYear.hint}")
        @TextEditor
        @Size(min = 1, max = 20)
        @NullableNotBlank
        String bundledVolumeYear,

        @FormPropertyLabel("{exemplar.bundledVolumeIssueRange}")
        @FormPropertyHint("{exemplar.bundledVolumeIssueRange.hint}")
        @TextEditor
        @Size(min = 1, max = 30)
        @NullableNotBlank
        String bundledVolumeIssueRange,

        @FormPropertyLabel("{exemplar.issueName}")
        @FormPropertyHint("{exemplar.issueName.hint}")
        @TextEditor
        @Size(min = 1, max = 30)
        @NullableNotBlank
        String issueName,

        @FormPropertyLabel("{exemplar.issueEvidenceNumber}")
        @FormPropertyHint("{exemplar.issueEvidenceNumber.hint}")
        @TextEditor
        @Size(min = 1, max = 10)
        @NullableNotBlank
        String issueEvidenceNumber,

        @FormPropertyLabel("{commons.Exemplars}")
        @ValueEditorLocalization(key = "add", message = "{commons.pridatExemplar}")
        @ValueEditorModifier("exemplarRequestListEditorModifier")
        @ValueEditorAlias(ValueEditorAliasType.SMART_LIST)
        @NotEmpty(groups = RequiredFieldsValidation.class)
        @ListEditor(prototypeBeanName = "exemplarRequestIdentifiersPrototype",
                autoCreateNewItemIfRequired = false,
                editorOptions = @EditorOptions(placeholder = "{exemplar.identifiersPlaceholder}"))
        List<@ObjectEditor(prototypeBeanName = "exemplarRequestIdentifiersPrototype") @Valid ExemplarIdentifierRequest> identifiers

        ) implements IdentifiedRecord<Integer>, ConfirmableRequest<ExemplarRequest> {

}
