/*
 * Fixed list of specialist library types, each with a stable UUID and a localised label. The
 * codebook lets places and requests refer to a type by UUID, and PlaceTypeConverter falls back to
 * this list when the UUID is not a ProvenienceType.
 */
package cz.sollania.portaro.proveniencesmap;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.OBJECT;
import static cz.sollania.portaro.commons.localization.Texts.ofMessageCodedOrNative;

/**
 * The id and text arguments come in field order, and the ConstructorProperties names must stay in
 * step with them.
 */
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"id", "text"})}))
@Getter
@JsonFormat(shape = OBJECT)
public enum ProfessionalType implements PlaceType {
    // The UUIDs must stay unique here and must not match any ProvenienceType id, because
    // PlaceTypeConverter checks ProvenienceType first and a shared id would always resolve to that
    // type. Changing an id means values that hold the old UUID no longer resolve through CODEBOOK.
    // Labels use ofMessageCodedOrNative, whereas ProvenienceType uses ofMessageCoded. Constants
    // follow Czech alphabetical order, where CH comes after H, and values() returns them in this
    // order.
    ARCHITEKTONICKA_KNIHOVNA(UUID.fromString("32743e08-2172-4671-b8e5-9a99577b0319"), ofMessageCodedOrNative("provmap.libtype.ArchitecturalLibraries")),
    ASTRONOMICKA_KNIHOVNA(UUID.fromString("6aed5505-f3b5-4d36-8189-fcce978b9a8d"), ofMessageCodedOrNative("provmap.libtype.AstronomyLibraries")),
    BIOLOGICKA_KNIHOVNA(UUID.fromString("40fb30c8-4cf7-4921-8c54-b61f614cd406"), ofMessageCodedOrNative("provmap.libtype.BiologicalLibraries")),
    ENCYKLOPEDICKA_KNIHOVNA(UUID.fromString("9d605025-22b1-4861-907a-616666f33c21"), ofMessageCodedOrNative("provmap.libtype.EncyclopaedicLibraries")),
    ETNOGRAFICKA_KNIHOVNA(UUID.fromString("f190ef68-2be0-4f2c-b82a-c6bbc40bdaba"), ofMessageCodedOrNative("provmap.libtype.EthnographicLibraries")),
    FILOLOGICKA_KNIHOVNA(UUID.fromString("8f4a4689-43bb-4ccb-a7fb-835465b3a3b1"), ofMessageCodedOrNative("provmap.libtype.PhilologicalLibraries")),
    FILOZOFICKA_KNIHOVNA(UUID.fromString("e446a6c4-100e-429a-a42c-5893cfd667a4"), ofMessageCodedOrNative("provmap.libtype.PhilosophyLibraries")),
    FYZIKALNI_KNIHOVNA(UUID.fromString("6b67f809-9857-4153-850d-9699ebc994b3"), ofMessageCodedOrNative("provmap.libtype.PhysicsLibraries")),
    GEOGRAFICKA_KNIHOVNA(UUID.fromString("439257ba-5932-4a1b-8afb-02ff58d3d250"), ofMessageCodedOrNative("provmap.libtype.GeographyLibraries")),
    GEOLOGICKA_KNIHOVNA(UUID.fromString("63c39802-e87a-4d64-91c6-ec92cd08155a"), ofMessageCodedOrNative("provmap.libtype.GeologicalLibraries")),
    HISTORIOGRAFICKA_KNIHOVNA(UUID.fromString("c78682ae-4432-4c8b-9cea-0897fb2eab2a"), ofMessageCodedOrNative("provmap.libtype.HistoriographyLibraries")),
    HOSPODARSKA_KNIHOVNA(UUID.fromString("5c618a66-b8a4-4f54-8f0b-f20ebae88597"), ofMessageCodedOrNative("provmap.libtype.EconomicsLibraries")),
    HUDEBNI_KNIHOVNA(UUID.fromString("a74d12e0-d081-4b5b-958c-b9c7130c4855"), ofMessageCodedOrNative("provmap.libtype.MusicLibraries")),
    CHEMICKA_KNIHOVNA(UUID.fromString("18b53aab-71f9-4310-aa93-c2549a99d61b"), ofMessageCodedOrNative("provmap.libtype.ChemicalLibraries")),
    LEKARSKA_KNIHOVNA(UUID.fromString("c895f851-1a7d-41a9-9470-b2e6b01542b8"), ofMessageCodedOrNative("provmap.libtype.MedicalLibraries")),
    LITERARNOVEDNA_KNIHOVNA(UUID.fromString("8acda43a-5d24-4585-ae60-6651cceab1e7"), ofMessageCodedOrNative("provmap.libtype.LiteraryResesarchLibraries")),
    MATEMATICKA_KNIHOVNA(UUID.fromString("5fc23b8f-1d02-43ea-9ea6-2d67738f3e29"), ofMessageCodedOrNative("provmap.libtype.MathematicsLibraries")),
    PEDAGOGICKA_KNIHOVNA(UUID.fromString("f163506f-19c0-49ba-bec3-d2449756e9df"), ofMessageCodedOrNative("provmap.libtype.EducationLibraries")),
    PRAVNICKA_KNIHOVNA(UUID.fromString("248b85d6-fbb5-4d40-b7c0-ab1851bb05e3"), ofMessageCodedOrNative("provmap.libtype.LawLibraries")),
    SOCIOLOGICKA_KNIHOVNA(UUID.fromString("49d6dde6-0318-4632-ab74-76b9e0686967"), ofMessageCodedOrNative("provmap.libtype.SociologyLibraries")),
    TECHNICKA_KNIHOVNA(UUID.fromString("1fadf832-c86c-4fe5-94b6-e45952060962"), ofMessageCodedOrNative("provmap.libtype.TechnicalLibraries")),
    TEOLOGICKA_KNIHOVNA(UUID.fromString("0684cc5b-be0f-4077-b6df-2c31aa324bfc"), ofMessageCodedOrNative("provmap.libtype.TheologicalLibraries")),
    UMENOVEDNA_KNIHOVNA(UUID.fromString("5203abad-50b6-4a96-bc10-3088c6c67eb8"), ofMessageCodedOrNative("provmap.libtype.ArtLibraries")),
    ZIDOVSKA_KNIHOVNA(UUID.fromString("2204da58-5f47-4703-aa8b-2d4f4f56d56f"), ofMessageCodedOrNative("provmap.libtype.JewishLibraries"));

    // Built from values(), so a constant added above becomes findable by UUID without further
    // registration.
    public static final Codebook<ProfessionalType, UUID> CODEBOOK = StaticCodebook.ofIdentified(ProfessionalType.values());

    // With Lombok's NonNull, the generated constructor rejects a null id or text, so a missing
    // value fails when the enum class is initialised.
    @NonNull
    private final UUID id;

    @NonNull
    private final Text text;

}
