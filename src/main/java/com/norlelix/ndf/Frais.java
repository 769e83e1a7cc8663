/*
 * Holds one expense record (date, category index, amount with tax, tax amount, payment-method
 * index, comment, client and photo paths) and turns it into one export row, either a CSV line or a
 * spreadsheet row. Both exports follow the same steps: flatten the comment, keep only the file
 * name of imgPath, reorder the comma-separated date, look up the category and payment names in
 * string-array resources, and derive the pre-tax amount as ttc minus tva. Amounts are formatted
 * with the device's default locale, so the decimal mark depends on the phone settings.
 */
package com.norlelix.ndf;

import android.content.ContextWrapper;

import com.activity.craconsulting.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Row;

public class Frais 
{

	int id = 0;
	/**
	 * -1 means no category; the exports look up a name only when cat is 0 or more, and it must
	 * then be a valid index into ndf_CatArray.
	 */
	int cat = -1;
	String date = "";
	float ttc = 0;					// C'est la somme totale
	float tva = 0;					// C'est la somme de tva
	/**
	 * Index 0 is exported as an empty payment name; only values above 0 are looked up in
	 * ndf_payByArray.
	 */
	int payBy = 0;  				// Index du moyen de paiement
	String com = "";
	String imgPath = "";
	String client = "";
	/**
	 * Kept apart from imgPath; neither export reads this list, they only use imgPath.
	 */
	List<String> imgsPath = new ArrayList<String>();			// Paths pour les photos

	
	public Frais(){}


	public int getId() 				{	return this.id;		}
	public int getCat() 			{	return this.cat;	}
	public String getDate() 		{	return this.date;	}
	public float getTtc() 			{	return this.ttc;	}
	public float getTva() 			{	return this.tva;	}
	public int getPayBy() 			{	return this.payBy;	}
	public String getCom() 			{	return this.com;	}
	public String getImgPath() 		{	return this.imgPath;}
	public List<String> getImgsPath()
	{
		return this.imgsPath;
	}
	public String getClient() 		{	return this.client;	}
	public void setId(int id)		{	this.id = id;}
	public void setCat(int cat) 	{	this.cat = cat;}
	public void setDate(String date){	this.date = date;}
	public void setTtc(float ttc)	{	this.ttc = ttc;}
	public void setTva(float tva) 	{	this.tva = tva;}
	public void setPayBy(int payBy)	{	this.payBy = payBy;}
	public void setCom(String com) 	{	this.com = com;}
	public void setImgPath(String imgPath)	{	this.imgPath = imgPath;}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getImgsPath.
	 */
	public void setImgsPath(List<String> imgsPath)
	{
		this.imgsPath = imgsPath;
	}
	public void setClient(String client) {  this.client = client;}


	@Override
	public String toString()
	{
		return "F [id=" + id + ", cat=" + cat + ", date=" + date + ", ttc=" + ttc + ", tva=" + tva
				+ ", payBy=" + payBy + ", com=" + com + ", imgPath=" + imgPath  + ", client=" + client + "]";
	}


	/**
	 * Builds one CSV record ending in a newline, with columns date, category, pre-tax, tax, total,
	 * comment, payment, client and photo name; the names come from resources, which is why a
	 * ContextWrapper is needed.
	 */
	public String toCSV(String separator, ContextWrapper contextWrapper)
	{
		String returnString = "" ;
		String date = "";
		String catName = "";
		String payByName = "";
		String img = "";
		String comTmp = "";
		String arrayDate [] = null;
		
		
		// Newlines become spaces so the comment cannot split the record over several CSV lines.
		comTmp = this.com.replace('\n', ' ');

		String arrayStr [] = this.imgPath.split("/");
		// Keeps the last path segment: "photos/x.jpg" gives "x.jpg", and an empty imgPath gives an
		// empty name.
		img =  arrayStr[arrayStr.length -1];
		
		// date must hold at least three comma-separated parts or indexing throws; "a,b,c" is
		// written as "c/b/a".
		arrayDate = this.date.split(",");
		date = arrayDate[2] + "/" + arrayDate[1] + "/" + arrayDate[0];

		
		String catArray[] = contextWrapper.getResources().getStringArray(R.array.ndf_CatArray);
		String payByArray[] = contextWrapper.getResources().getStringArray(R.array.ndf_payByArray);
		// Pre-tax amount: with ttc 120 and tva 20, ht is 100.
		float ht = this.ttc - this.tva;

		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());

	
		if(this.cat > -1)   
		{
			catName = catArray[this.cat] ;
		}

		if(this.payBy > 0)
		{
			payByName = payByArray[this.payBy] ;	
		}
		
		// The free-text comment and client are quoted (inner quotes doubled), so a separator in
		// them stays inside their column.
		returnString = date  + separator + catName  + separator + format.format(ht)  + separator + format.format(this.tva)  + separator  + format.format(this.ttc) + separator + "\"" + comTmp.replace("\"", "\"\"") + "\"" + separator + payByName + separator + "\"" + this.client.replace("\"", "\"\"") + "\"" + separator + img + "\n";

		return returnString;
	}
	
	public void toExcel(Row row, ContextWrapper contextWrapper)
	{
		String date = "";
		String catName = "";
		String payByName = "";
		String img = "";
		String arrayDate [] = null;
		String comTmp = "";

		comTmp = this.com.replace('\n', ' ');
		
		String arrayStr [] = this.imgPath.split("/");
		img =  arrayStr[arrayStr.length -1];
		
		arrayDate = this.date.split(",");
		date = arrayDate[2] + "/" + arrayDate[1] + "/" + arrayDate[0];

		
		String catArray[] = contextWrapper.getResources().getStringArray(R.array.ndf_CatArray);
		String payByArray[] = contextWrapper.getResources().getStringArray(R.array.ndf_payByArray);
		float ht = this.ttc - this.tva;

		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());

	
		if(this.cat > -1)   
		{
			catName = catArray[this.cat] ;
		}

		if(this.payBy > 0)
		{
			payByName = payByArray[this.payBy] ;	
		}
		
		// Cells 1 to 9 follow the CSV column order; column 0 is left empty, and amounts are
		// written as locale-formatted text rather than numbers.
		row.createCell(1).setCellValue(date);
		row.createCell(2).setCellValue(catName);
		row.createCell(3).setCellValue(format.format(ht));
		row.createCell(4).setCellValue(format.format(this.tva));
		row.createCell(5).setCellValue(format.format(this.ttc));
		row.createCell(6).setCellValue(comTmp);
		row.createCell(7).setCellValue(payByName);
		row.createCell(8).setCellValue(this.client);
		row.createCell(9).setCellValue(img);
	}
	
}
