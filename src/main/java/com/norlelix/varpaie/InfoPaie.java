/*
 * Plain mutable record for one payroll-info entry (id, name, count of payroll variables and a sent
 * flag), which the list screen reads to label and decorate its buttons.
 */
package com.norlelix.varpaie;

class InfoPaie
{
	int id = 0;
	String name = "";
	int varPaieNb = 0;
	boolean envoyer = false;

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getVarPaieNb()
	{
		return varPaieNb;
	}
	
	public boolean getEnvoyer()
	{
		return envoyer;
	}

	public boolean isEnvoyer()
	{
		return envoyer;
	}

	public void setId (int id)
	{
		this.id = id;
	}
	
	public void setName (String name)
	{
		this.name = name;
	}

	public void setVarPaieNb (int varPaieNb)
	{
		this.varPaieNb = varPaieNb;
	}

	public void setEnvoyer (boolean envoyer)
	{
		this.envoyer = envoyer;
	}	
	
	@Override
	public String toString()
	{
		// The sent flag is not part of this text.
		return "InfoPaie [id = " + id + ", name = " + name + ", varPaieNb = " + varPaieNb + "]";
	}
}
