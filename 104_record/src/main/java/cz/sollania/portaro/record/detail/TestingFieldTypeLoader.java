/*
 * Field type loader for tests that invents a type for any id it is asked about. The with methods
 * mutate its sets and return this, so they are chained before any lookups. Registered custom types
 * win in both lookups, looked up by the id's string form. Otherwise ids with a controlfield code
 * get a controlfield type, and other ids get a testing datafield. A datafield gains a composite
 * "main" subfield only if its id was marked complex.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.AddableAllValuesProvider;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.record.detail.value.FieldValueConverterFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public class TestingFieldTypeLoader implements FieldTypeLoader {

    @NonNull
    Set<FieldTypeId> complexDatafieldTypeIds = new HashSet<>();
    @NonNull
    AddableAllValuesProvider<FieldType> customFields = new AddableAllValuesProvider<>();
    @NonNull
    AllValuesProvidedCodebook<FieldType, String> customFieldCodebook = AllValuesProvidedCodebook.ofIdentified( customFields );

    /**
     * Parses the string into a FieldTypeId and delegates to the overload below.
     */
    public TestingFieldTypeLoader withComplexDatafieldType( String typeId ) {
        return withComplexDatafieldType( FieldTypeId.parse( typeId ) );
    }

    public TestingFieldTypeLoader withComplexDatafieldType( FieldTypeId typeId ) {
        complexDatafieldTypeIds.add( typeId );
        return this;
    }

    public TestingFieldTypeLoader withCustomDatafieldType( FieldTypeId id, String nativeName ) {
        customFields.add( DatafieldTypeImpl.testing( id, nativeName ) );
        return this;
    }

    public TestingFieldTypeLoader withCustomSubfieldType( FieldTypeId id, String nativeName ) {
        customFields.add( SubfieldTypeImpl.testing( id, nativeName ) );
        return this;
    }

    @Override
    public FieldType getSubfieldTypeById( SubfieldTypeId id ) {
        Optional<FieldType> custom = customFieldCodebook.findById( id.toString() );
        if( custom.isPresent() )
            return custom.get();

        // Unregistered ids fall back to a fresh testing subfield type, so this lookup never yields
        // null.
        return SubfieldTypeImpl.testing( id );
    }

    @Override
    public FieldType getTopfieldTypeById( FieldTypeId id ) {
        Optional<FieldType> custom = customFieldCodebook.findById( id.toString() );
        if( custom.isPresent() )
            return custom.get();

        // Uses the controlfield number list kept by CodebookDelegatingFieldTypeLoader, so tests
        // classify codes the same way.
        if( CodebookDelegatingFieldTypeLoader.CONTROLFIELD_NUMBERS.contains( id.getCode() ) )
            return FieldType.testingControlfieldType( id );

        DatafieldTypeImpl datafieldType = DatafieldTypeImpl.testing( id );
        // Builds a composite "main" subfield holding subfield "a". That subfield is resolved
        // through getSubfieldTypeById, so a custom subfield registered under that id is used.
        if( complexDatafieldTypeIds.contains( id ) ) {
            SubfieldTypeId mainTypeId = id.toSubfield( "main" );
            datafieldType.addSubfieldType( new CompositeSubfieldType( mainTypeId, FieldValueConverterFactory.createDefaultForCompositeSubfield() )
                    .addSubfieldType( getSubfieldTypeById( id.toSubfield( "a" ) ) )
            );
        }

        return datafieldType;
    }

    @Override
    public List<FieldType> getAll() {
        return null;
    }
}
