/*
 * Persists agreements through the appserver DML service as a single upsert of one row. save first
 * stores any attached files through the injected file saver, then executes the writes built by
 * generateWrites. generateWrites picks the type column and the file columns from the concrete
 * agreement class. Only signed-file agreements and button agreements are supported.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.LoadedIdentifiedFile;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

/**
 * The generated constructor carries parameter names so the container can bind the two dependencies
 * by name.
 */
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"service", "loadedIdentifiedFileSaver"}))
public class AgreementSaverAppserver implements Saver<Agreement>, TableWriteGenerator<Agreement> {

    @NonNull
    private final DmlAppserverService service;
    
    @NonNull
    private final Saver<IdentifiedFile> loadedIdentifiedFileSaver;
    
    @Override
    public void save(Agreement agreement) {
        // Files are saved before the agreement row, which refers to them through its file columns.
        // A signed-file agreement must be the loaded variant, or the Assert throws
        // IllegalArgumentException before anything is written.
        if (agreement instanceof SignedFileAgreement) {
          Assert.isInstanceOf(LoadedSignedFileAgreement.class, agreement);
          this.saveAgreementFiles((LoadedSignedFileAgreement) agreement);
        }
        service.executeStatement(this.generateWrites(agreement));
    }
    
    private void saveAgreementFiles(LoadedSignedFileAgreement agreement){
        LoadedIdentifiedFile originalFile = agreement.getOriginalFile();
        loadedIdentifiedFileSaver.save(originalFile);
        
        // The signed file is optional; when it is absent, only the original file is stored.
        Optional<? extends LoadedIdentifiedFile> signedFile = agreement.getSignedFile();
        signedFile.ifPresent(loadedIdentifiedFileSaver::save);
    }

    @Override
    public List<TableWrite> generateWrites(Agreement agreement) {
        // Upsert keyed on the id column, with the agreement itself passed as the key value.
        // Confirm and delete dates are written as null when absent.
        TableWrite tableWrite = TableWrite.createUpsert("pops_potvrzeni")
            .addWhereCol("id_potvrzeni", agreement)
            .addCol("fk_dod", agreement.getSupplierAuthorityId())
            .addCol("fk_rizeni", agreement.getTenderId())
            .addDateCol("create_date", agreement.getCreateDate(), true)
            .addDateCol("confirm_date", agreement.getConfirmDate().orElse(null), true)
            .addDateCol("delete_date", agreement.getDeleteDate().orElse(null), true)
        ;
        
        // The type strings written here match the keys of AgreementStyle.CONVERSION_TABLE.
        if(agreement instanceof SignedFileAgreement){
            tableWrite.addCol("type", "file-signing");
            
            tableWrite.addCol("fk_fulltext_agreement", ((SignedFileAgreement) agreement).getOriginalFile());
            tableWrite.addCol("fk_fulltext_signed_agreement", ((SignedFileAgreement) agreement).getSignedFile());
        } else if(agreement instanceof ButtonAgreement){
            tableWrite.addCol("type", "button");
        } else {
            // Any other subtype ends here. save builds the writes before executing them, so an
            // unsupported agreement leaves the table untouched.
            throw new UnsupportedOperationException("Agreement type " + agreement.getClass().getSimpleName() + " is not supported");
        }
        
        return List.of(tableWrite);
    }
    
    
}
