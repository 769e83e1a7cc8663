/*
 * Contract for keeping Depot objects: adding, listing, fetching by id and updating them.
 */
package com.norlelix.depot;

import java.util.List;

public interface Depot_Manager {
    void add_depot(Depot depot);
    List<Depot> get_depots();
    Depot get_depot(int id);
    void update_depot(Depot dp);
    void modif_depot(Depot depot, boolean status);
}
