/*
 * Exposes inventories for reading over /api/inventories, either one by its numeric id or the whole
 * list, both served directly by the inventory codebook.
 */
package cz.sollania.portaro.view.web.rest.inventory;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.inventory.Inventory;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@RequiredArgsConstructor
@RequestMapping("/api/inventories")
@ResponseBody
public class InventoryApiController extends GenericApiController{
    
    @NonNull
    private final Codebook<Inventory, Integer> inventoryLoader;

    /**
     * Spring binds the path segment to Integer, so a non-numeric id fails conversion before this
     * method runs.
     */
    @GetMapping("{id}")
    public Inventory getById(@PathVariable(value = "id") Integer id){
        return inventoryLoader.getById(id);
    }
    
    @GetMapping
    public List<Inventory> getAll(){
        // Returns every inventory the codebook holds, with no filtering or paging.
        return inventoryLoader.getAll();
    }
    
}
