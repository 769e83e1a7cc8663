/*
 * Summary of one expense report: its id, name, number of costs, total amount and whether it has
 * been sent. toCSV writes two label/value lines with the count and the total, formatted in the
 * device's default locale; with separator ";" a count of 3 gives "Nombre de frais;3".
 */
package com.norlelix.ndf;

import java.text.NumberFormat;
import java.util.Locale;

public class NoteDeFrais
{

	int id = 0;
	String name = "";
	int costNb = 0;
	float total = 0;
	/**
	 * Read by both getEnvoyer and isEnvoyer, which return the same value.
	 */
	boolean envoyer = false;
	
	public NoteDeFrais(){}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCostNb() {
		return costNb;
	}

	public float getTotal() {
		return total;
	}

	public boolean getEnvoyer()
	{
		return this.envoyer;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCostNb(int costNb) {
		this.costNb = costNb;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public boolean isEnvoyer() {
		return envoyer;
	}

	public void setEnvoyer(boolean envoyer) {
		this.envoyer = envoyer;
	}

	@Override
	public String toString() {
		return "NDF [id=" + id + ", name=" + name + ", costNb=" + costNb + ", total=" + total + "]";
	}

	public String toCSV(String separator)
	{
		NumberFormat format = NumberFormat.getNumberInstance( Locale.getDefault() );
		String retour = "Nombre de frais" + separator + format.format(this.costNb) + "\n";
		retour += "Total " + separator + format.format(this.total) + "\n";
		return retour;		
	}
	
}
