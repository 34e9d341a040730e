/*
 * Describes a build version of the application: its raw value, business version, date and
 * human-readable texts. Versions can be ordered against each other.
 */
package cz.sollania.portaro.core.application;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.licence.BusinessVersion;

import java.util.Date;

import lombok.NonNull;

public interface PortaroVersion extends Labeled, Comparable<PortaroVersion> {
    
    public @NonNull String getValue();
    public @NonNull BusinessVersion getBusinessVersion();
    
    Date getDate();
    
    @Override
    Text getText();
    
    String getHumanReadableString();
    String getHumanReadableDetailString();
    
}
