package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.commons.object.Identified;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * One mail of an SDI request: when it was sent and which (new) records it held.
 */
@Value
public class SdiSending implements Identified<Integer> {

    @NonNull Integer id;
    @NonNull Integer sdiRequestId;
    @NonNull Instant date;
    @NonNull List<String> recordIds;
}
