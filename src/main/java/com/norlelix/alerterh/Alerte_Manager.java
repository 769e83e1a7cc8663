/*
 * Storage contract for alerts: add, list, fetch by id, update, and modify with a flag.
 */
package com.norlelix.alerterh;

import java.util.List;

public interface Alerte_Manager {

	
	public void add_alerte(Alerte a);
	
	public List<Alerte> get_alertes();
	
	public Alerte get_alerte(int id);
	
	public void update_alerte(Alerte a);
	
	public void modif_alerte(Alerte a, boolean initial);
	
}
