/*
 * Delegating authority wrapper: record behaviour and export values come from ExportingRecord,
 * while the directory id, cover and last update date are forwarded straight to the wrapped target.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.record.ExportingRecord;

import java.time.Instant;
import java.util.Map;

import lombok.NonNull;

public class RichAuthorityProxy extends ExportingRecord implements RichAuthority {

    @NonNull
    private final RichAuthority target;

    public RichAuthorityProxy(@NonNull RichAuthority target, @NonNull Map<String, String> exports) {
        super(target, exports);
        this.target = target;
    }

    /**
     * Narrows the parent's target type so this class and its subclasses reach the
     * authority-specific accessors.
     */
    @Override
    @NonNull
    protected RichAuthority getTarget() {
        return target;
    }

    @Override
    public Integer getDirectoryId() {
        return target.getDirectoryId();
    }

    /**
     * The setters write through, so changes land on the target and are seen by every other holder
     * of that target.
     */
    @Override
    public void setDirectoryId(Integer directoryId) {
        target.setDirectoryId(directoryId);
    }

    @Override
    public IdentifiedFile getCover() {
        return target.getCover();
    }

    @Override
    public void setCover(IdentifiedFile cover) {
        target.setCover(cover);
    }

    @Override
    public Instant getLastUpdateDate() {
        return target.getLastUpdateDate();
    }

    @Override
    public void setLastUpdateDate(Instant lastUpdateDate) {
        target.setLastUpdateDate(lastUpdateDate);
    }

}
