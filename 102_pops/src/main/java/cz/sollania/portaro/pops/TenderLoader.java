/*
 * Loads tenders by integer id and lists those the implementation treats as active.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.List;

public interface TenderLoader extends ByIdLoadable<Tender, Integer> {
    
    public List<Tender> getAllActive();

}
