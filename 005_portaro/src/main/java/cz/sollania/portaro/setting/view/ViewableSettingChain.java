/*
 * Holds one setting type together with its chain of values, the resolved effective value and the
 * editor. Lombok generates the constructor and getters, and the explicit getters expose id, name,
 * section, description, datatype and default value taken from the type DTO.
 */
package cz.sollania.portaro.setting.view;

import cz.sollania.portaro.datatype.Datatype;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.setting.SettingTypeDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public class ViewableSettingChain
{
    @NonNull
    private final SettingTypeDto<Object> type;

    @NonNull
    private final List<ViewableSettingValue> chain;

    private final Object effectiveSettingValue;

    @NonNull
    private final ValueEditor<?, ?, ?> editor;

    public String getId()
    {
        return type.getId().getValue();
    }

    /**
     * This is the type's own default, which may differ from effectiveSettingValue.
     */
    public Object getDefaultValue()
    {
        return type.getValue();
    }

    public String getName()
    {
        return type.getId().getName();
    }

    public String getSection()
    {
        return type.getId().getSection();
    }

    public String getDescription()
    {
        return type.getDescription();
    }

    public Datatype getDatatype()
    {
        return type.getDatatype();
    }
}
