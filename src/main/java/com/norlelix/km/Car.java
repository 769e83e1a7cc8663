package com.norlelix.km;

/**
 * A car, serialised with Gson to "CAR_<id>.json" and inside each KMPath. indemnite is the
 * allowance rate in euros per km.
 */
public class Car {

	int id = 0;
	String carName = "";
	String puissance = "";
	float indemnite = 0;

	public int getId(){
		return id;
	}

	public void setId(int value){
		id = value;
	}

	public String getCarName(){
		return carName;
	}

	public void setCarName(String value){
		carName = value;
	}

	public String getPuissance(){
		return puissance;
	}

	public void setPuissance(String value){
		puissance = value;
	}

	public float getIndemnite(){
		return indemnite;
	}

	public void setIndemnite(float value){
		indemnite = value;
	}
}
