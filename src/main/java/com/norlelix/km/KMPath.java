/*
 * Holds one trip, which KMManager also stores as a favourite. Its fields are what Gson writes to
 * and reads from the JSON record, so renaming a field changes the stored format. Besides getters
 * and setters, it formats its stored date for display and renders itself as a CSV line, a
 * spreadsheet row, or an update of its row in the "path" table.
 */
package com.norlelix.km;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Row;

public class KMPath {

	private static Gson gson = new Gson();
	
	/**
	 * Defaults give a new trip id 0, an empty date and a distance of 0, and they fill in any field
	 * that is absent when Gson reads a record.
	 */
	int id = 0;
	String name = "nouveau trajet";
	String date = "";
	String client = "";
	String add_1 = "";
	String add_2 = "";
	double lon_1 = 0;
	double lat_1 = 0;
	double lon_2 = 0;
	double lat_2 = 0;
	double dist = 0;
	Car car = new Car();
	
	public int getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getDate(){
		return date;
	}
	
	public String getClient(){
		return client;
	}
	
	public String getAdd_1(){
		return add_1;
	}
	
	public String getAdd_2(){
		return add_2;
	}
	
	public double getLon_1(){
		return lon_1;
	}
	
	public double getLat_1(){
		return lat_1;
	}
	
	public double getLon_2(){
		return lon_2;
	}
	
	public double getLat_2(){
		return lat_2;
	}
	
	public double getDist(){
		return dist;
	}
	
	public Car getCar(){
		return car;
	}
	
	
	
	public void setId(int value){
		id = value;
	}
	
	public void setName(String value){
		name = value;
	}
	
	public void setDate(String value){
		date = value;
	}
	
	public void setClient(String value){
		client = value;
	}
	
	public void setAdd_1(String value){
		add_1 = value;
	}
	
	public void setAdd_2(String value){
		add_2 = value;
	}
	
	public void setLon_1(double value){
		lon_1 = value;
	}
	
	public void setLat_1(double value){
		lat_1 = value;
	}
	
	public void setLon_2(double value){
		lon_2 = value;
	}
	
	public void setLat_2(double value){
		lat_2 = value;
	}
	
	public void setDist(double value){
		dist = value;
	}
	
	public void setCar(Car value){
		car = value;
	}



	@Override
	public String toString() {
		return "KMPath [id=" + id + ", name=" + name + ", date=" + date + ", client=" + client + ", add_1=" + add_1
				+ ", add_2=" + add_2 + ", lon_1=" + lon_1 + ", lat_1=" + lat_1 + ", lon_2=" + lon_2 + ", lat_2=" + lat_2
				+ ", dist=" + dist + ", car=" + car + "]";
	}
	
	
	// La date est stockée "yyyy,MM,dd" ; renvoie "dd<sep>MM<sep>yyyy"
	public String getNiceDate(String sep) {
		
		String nice_date = "";
		
		String[] date_split = getDate().split(",");
		// A path not yet dated ("") has no parts to reorder.
		if (date_split.length < 3) return getDate();
		
		nice_date = date_split[2] + sep + date_split[1] +  sep + date_split[0];
		
		return nice_date;
		
	}
	
	/**
	 * Returns one line of five fields in the order date, client, distance, start address, end
	 * address, ending with a newline; the distance follows the device locale.
	 */
	public String toCSV(String sep) {
		
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());		
		
		return getNiceDate("/") + sep + 
				client + sep + 
				nf.format(dist) + sep + 
				add_1 + sep + 
				add_2 + "\n";
		
	}
	
	public void create_row(Row row){
		
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());	
		
		row.createCell(0).setCellValue(getNiceDate("/"));
		row.createCell(1).setCellValue(client);
		row.createCell(2).setCellValue(car.getCarName());
		row.createCell(3).setCellValue(car.getPuissance() + " CV");
		row.createCell(4).setCellValue(nf.format(car.getIndemnite()) + " €");
		row.createCell(5).setCellValue(dist);
		// The allowance is distance times the car's rate: 12.5 km at 0.6 gives 7.5. It is written
		// as locale-formatted text, while cell 5 keeps the raw distance as a number.
		row.createCell(6).setCellValue(nf.format(dist*car.getIndemnite()));
		row.createCell(7).setCellValue(add_1);
		row.createCell(8).setCellValue(add_2);
		
		
	}
	
	/**
	 * Serializes the whole object with the shared Gson and rewrites the "object" column of the
	 * "path" row whose id matches; if no row has that id, nothing is changed or inserted.
	 */
	public void commit(Database_IK data) {
		
		ContentValues values;
		String object;
		String where;
		SQLiteDatabase db;
		
		object = gson.toJson(this);
		
		values = new ContentValues();
		values.put("object", object);
		
		db = data.getReadableDatabase();
		where = "id = " + this.id;
				
		db.update("path", values, where, null);
		
	}
	
}
