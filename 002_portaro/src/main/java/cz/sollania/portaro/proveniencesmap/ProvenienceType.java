/*
 * Fixed list of general provenience library types, each with a stable UUID and a message-coded
 * label. A codebook looks them up by UUID, and a provider supplies the "other library" type as the
 * default.
 */
package cz.sollania.portaro.proveniencesmap;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DefaultProvider;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.OBJECT;
import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;

@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"id", "text"})}))
@Getter
@JsonFormat(shape = OBJECT)
public enum ProvenienceType implements PlaceType {
    // These ids must not match any ProfessionalType id, because PlaceTypeConverter resolves a UUID
    // here first.
    JINA_KNIHOVNA(UUID.fromString("db34514b-998c-4dab-9787-b585fb55ac4e"), ofMessageCoded("provmap.libtype.ElseLibraries")),
    SLECHTICKA_KNIHOVNA(UUID.fromString("b40a36a3-d2f1-4e6d-9872-4d8b586c22d1"), ofMessageCoded("provmap.libtype.AristocraticLibraries")),
    MESTANSKA_KNIHOVNA(UUID.fromString("90a16232-0c84-4a5f-ac82-d45300c20be5"), ofMessageCoded("provmap.libtype.BourgeoisLibraries")),
    CIRKEVNI_KNIHOVNA(UUID.fromString("a6b88df3-eaad-40ff-8e96-0619d3f92fe9"), ofMessageCoded("provmap.libtype.ChurchLibraries"));

    public static final Codebook<ProvenienceType, UUID> CODEBOOK = StaticCodebook.ofIdentified(ProvenienceType.values());

    // Must be declared after CODEBOOK, since static fields start in order and a provider built
    // earlier would receive a null codebook.
    public static final Provider<@NonNull ProvenienceType> DEFAULT_PROVIDER = DefaultProvider.byId(CODEBOOK, JINA_KNIHOVNA.getId());

    @NonNull
    private final UUID id;

    @NonNull
    private final Text text;

}
