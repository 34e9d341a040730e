/*
 * Saves an offer through the DML service as one upsert on the offers table. save checks the
 * required references, generateWrites builds the write, and the integer id from the service's
 * response is set back on the offer. An id of zero becomes null in the key column, so an offer
 * without an id is sent with no key value.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.appserver.mapping.AppserverSaveResponseHandler;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.pops.PopsDb.POPS_NABIDKY;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import static cz.sollania.portaro.appserver.dml.TableWrite.createUpsert;
import static cz.sollania.portaro.pops.PopsDb.POPS_NABIDKY.ID_NABIDKY;

@AllArgsConstructor
public class OfferSaverAppserver implements Saver<Offer>, TableWriteGenerator<Offer> {

    @NonNull
    private final DmlAppserverService service;

    @Override
    public void save(@NonNull Offer o){
        // The supplier authority is dereferenced while the write is built, so this check gives an
        // early, clear failure instead of one partway through.
        Objects.requireNonNull(o.getDemandId());
        Objects.requireNonNull(o.getSupplierRepresentative());
        Objects.requireNonNull(o.getSupplierAuthority());

        // The id is assigned on every save, also when the offer already had one.
        var newOfferId = service.executeStatement(generateWrites(o), AppserverSaveResponseHandler.forConcreteColumnIntegerId(POPS_NABIDKY.TABLE, ID_NABIDKY));

        o.setId(newOfferId);
    }

    @Override
    public List<TableWrite> generateWrites(Offer o) {
        // The price must be non-null, since its amount is read here and save does not check it.
        var tableWrite = createUpsert(POPS_NABIDKY.TABLE)
                .addWhereCol(ID_NABIDKY, ObjectUtil.nullIfZero(o.getId()))
                .addCol(POPS_NABIDKY.FK_DOD, o.getSupplierAuthority().getKindedId())
                .addCol(POPS_NABIDKY.FK_UZIV, o.getSupplierRepresentative())
                .addCol(POPS_NABIDKY.FK_POPTAVKY, o.getDemandId())
                .addCol(POPS_NABIDKY.POC_DODATELNYCH, o.getQuantity())
                .addCol(POPS_NABIDKY.CENA_JEDN, o.getPrice().amount())
                .addDateCol(POPS_NABIDKY.CAS, o.getCreateDate(), true)
                .addCol(POPS_NABIDKY.POZNAMKA, o.getNote())
        ;

        // A one-element list lets callers that only need the writes take them without executing
        // anything.
        return List.of(tableWrite);
    }

}
