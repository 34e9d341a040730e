/*
 * Immutable search criteria for historical places that also describes the search form: each
 * field's annotations choose the editor and label that the form factory builds for it. Every
 * criterion may be null and is read through an Optional getter. The empty request supplies the
 * form's layout, and the nested modifier widens the year range editor so its upper bound is the
 * current year each time the form is built. Lombok adds the with-methods for changing one
 * criterion.
 */
package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.range.Range;
import cz.sollania.portaro.form.editor2.range.RangeValueEditor;
import cz.sollania.portaro.form.editor2.range.RangeValueEditorOptions;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableEditor;
import cz.sollania.portaro.form.editor2.range.RangeEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import java.util.Calendar;
import java.util.List;
import java.util.Optional;

import lombok.Value;
import lombok.With;

@With
@Value
@Form(id = "historicalPlacesRequest")
public class HistoricalPlacesRequest {

    public static HistoricalPlacesRequest getEmptyRequest(){
        // The seven nulls follow the field declaration order, which Lombok's all-args constructor
        // uses, so adding or reordering a field means changing this call.
        return new HistoricalPlacesRequest(null,null, null, null, null,null, null);
    }

    @TextEditor
    @FormPropertyLabel("{provmap.Name}")
    private String name;

    @TextEditor
    @FormPropertyLabel("{provmap.Place}")
    private String place;

    @MultipleAcceptableEditor(valuesSourceBean = "historicalPlacesRequestProveniencesTypes", emptyAsNull = true)
    @FormPropertyLabel("{provmap.LibraryType}")
    private List<ProvenienceType> type;

    @MultipleAcceptableEditor(valuesSourceBean = "historicalPlacesRequestProfessionalTypes", emptyAsNull = true)
    @FormPropertyLabel("{provmap.ProfessionalLibraryType}")
    private List<ProfessionalType> professionalType;

    /**
     * The 0/0 extremes are placeholders: the modifier named below keeps the minimum and replaces
     * the maximum with the current year.
     */
    @RangeEditor(min = 0, max = 0, extremesAsNull = false, emptyAsNull = true)
    @ValueEditorModifier("historicalPlacesRequestYearRangeEditorModifier")
    @FormPropertyLabel("{provmap.Year}")
    private Range yearRange;

    @TextEditor
    @FormPropertyLabel("{provmap.Profession}")
    private String profession;

    @TextEditor
    @FormPropertyLabel("{provmap.Sex}")
    private String sex;

    /**
     * Lombok does not generate a getter that is already written, so these Optional-returning
     * getters take the place of the plain ones for every field.
     */
    public Optional<String> getName() {
        return Optional.ofNullable(name);
    }

    public Optional<String> getPlace() {
        return Optional.ofNullable(place);
    }

    public Optional<List<ProvenienceType>> getType() {
        return Optional.ofNullable(type);
    }

    public Optional<List<ProfessionalType>> getProfessionalType() {
        return Optional.ofNullable(professionalType);
    }

    public Optional<Range> getYearRange() {
        return Optional.ofNullable(yearRange);
    }

    public Optional<String> getProfession() {
        return Optional.ofNullable(profession);
    }

    public Optional<String> getSex() {
        return Optional.ofNullable(sex);
    }

    public static class HistoricalPlacesRequestYearRangeEditorModifier implements cz.sollania.portaro.form.editor2.ValueEditorModifier<RangeValueEditor, HistoricalPlacesRequest> {

        @Override
        public RangeValueEditor modify(RangeValueEditor valueEditor, HistoricalPlacesRequest objectByWhichFormBuilding, Department currentDepartment) {
            // The minimum already set on the editor is kept, falling back to 0 when there are no
            // options or no minimum.
            int origMin = valueEditor.getOptions().flatMap(RangeValueEditorOptions::getMin).orElse(0);
            // The year comes from a fresh default-timezone Calendar, so the upper bound moves with
            // the clock instead of being fixed at startup.
            Calendar calendar = Calendar.getInstance();
            int max = calendar.get(Calendar.YEAR);
            return valueEditor.withExtremes(origMin, max);
        }
    }

}
