/*
 * Stores trip paths, favourite paths and cars as JSON files in one folder, one file per record,
 * and adds a driving-distance lookup and a spreadsheet export. Each kind of record is told apart
 * only by a file-name prefix: save, get and delete build the name from an id with the add…Prefix
 * helpers, and the list…Id methods scan the folder and strip prefix and suffix back to that id.
 * The list methods then load each record by id, and saveCSV reads the date-sorted trip list to
 * fill a sheet through KMPath.create_row. Failures in saving and reading a record are caught and
 * only printed.
 */
package com.norlelix.km;

import android.content.ContextWrapper;
import android.os.Environment;

import com.google.gson.Gson;
import com.norlelix.tools.FFManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KMManager {

	/**
	 * All three kinds of record live in this one folder handed to FFManager, so the prefixes below
	 * are what keep them apart.
	 */
	private String MAIN_FOLDER = "KM";
	/**
	 * File names take the form prefix, id, suffix: id 12 saved as a trip becomes "KM_12.json". The
	 * list…Id methods need nothing else between prefix and suffix, because that middle part goes
	 * to Integer.parseInt.
	 */
	private String KM_PREFIX = "KM_";
	private String FAV_PREFIX = "FAV_";
	private String CAR_PREFIX = "CAR_";
	private String JSON = ".json";
	private FFManager ffManager;
	private Gson gson;

	public KMManager(ContextWrapper context) {
		
		ffManager = new FFManager(MAIN_FOLDER, context);
		gson = new Gson();

	}


	// Ajoute un préfix aux fichiers contenant un trajet
	public String addKMPrefix(int id) {
		return KM_PREFIX + Integer.toString(id);
	}



	// Retire le préfix aux fichiers contenant un trajet
	public String removeKMPrefix(String file) {
		// String.replace drops every occurrence, not just a leading one: "KM_12.json" becomes
		// "12.json", and removeJSONsufix strips the suffix separately.
		return file.replace(KM_PREFIX, "");
	}

	// Ajoute un préfix aux fichiers contenant un trajet
	public String addFAVPrefix(int id) {
		return FAV_PREFIX + Integer.toString(id);
	}



	// Retire le préfix aux fichiers contenant un trajet
	public String removeFAVPrefix(String file) {
		return file.replace(FAV_PREFIX, "");
	}


	public String removeJSONsufix(String file) {
		return file.replace(JSON, "");
	}

	// Ajoute un préfix aux fichiers contenant une voiture
	public String addCARPrefix(int id) {
		return CAR_PREFIX + Integer.toString(id);
	}

	// Retire le préfix aux fichiers contenant une voiture
	public String removeCARPrefix(String file) {
		return file.replace(CAR_PREFIX, "");
	}


	// Sauvegarder ou mettre à jour un trajet
	public void saveKM(KMPath km) {

		String file_path;

		file_path = addKMPrefix(km.getId());

		try {
			// The file name depends only on the id, so saving a path whose id already has a file
			// rewrites that record; any exception is printed and the caller gets no sign of
			// failure.
			ffManager.writeFile("", file_path+JSON, gson.toJson(km));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Récupérer un trajet
	public KMPath getKM(int id) {

		String file_path;
		String text_object = "";

		file_path = addKMPrefix(id);

		try {
			// If the read throws, text_object stays empty and that empty text is what Gson parses,
			// so a missing record raises nothing here.
			text_object = ffManager.readFile("", file_path+JSON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return gson.fromJson(text_object, KMPath.class);

	}

	// Effacer un trajet
	public void deleteKM(int id) {

		String file_path;

		file_path = addKMPrefix(id);
		ffManager.deleteFileOrFolder(file_path+JSON);
	}

	// Récupérer la liste d'ID des trajets
	public List<Integer> listKMId() {

		List<Integer> id;
		File[] files;

		id = new ArrayList<Integer>();
		files = ffManager.listFilesFromMainFolder();

		// Every file in the shared folder is checked and only names containing "KM_" are kept. For
		// "KM_12.json" the two strip calls leave "12", parsed to 12; any other text in the middle
		// makes parseInt throw NumberFormatException, which is not caught here.
		for(int i=0;i<files.length;i++) {
			if(files[i].getName().contains(KM_PREFIX)) {
				id.add( Integer.parseInt( removeJSONsufix(removeKMPrefix(files[i].getName()))));
			}
		}

		return id;

	}

	// Récupérer la liste des trajets
	public List<KMPath> listKM() {

		List<KMPath> list = new ArrayList<KMPath>();

		List<Integer> ids = listKMId();
		
		for (int i = 0; i < ids.size(); i++) {
			// Each id costs one file read through getKM, so listing n trips reads n files after
			// the folder scan.
			list.add(getKM(ids.get(i)));
		}
		
		// Orders trips by ascending id instead of relying on the order of the folder listing.
		Collections.sort(list, new Comparator<KMPath>() {

		    public int compare(KMPath kmp1, KMPath kmp2) {
		    	
		    	if(kmp1.getId() > kmp2.getId()){
		    		return 1;
		    	}else if(kmp1.getId() < kmp2.getId()){
		    		return -1;
		    	}else{
		    		return 0;
		    	}
				
		    }
		});

		return list;
	}
	
	public List<KMPath> listKMByDate() {

		List<KMPath> list = new ArrayList<KMPath>();

		List<Integer> ids = listKMId();
		
		for (int i = 0; i < ids.size(); i++) {
			list.add(getKM(ids.get(i)));
		}
		
		Collections.sort(list, new Comparator<KMPath>() {

		    public int compare(KMPath kmp1, KMPath kmp2) {
		    	
		    	Date date1 = null;
		    	Date date2 = null;
		    	
		    	// A new formatter is built for every comparison; its pattern "yyyy,MM,dd" matches
		    	// how KMPath stores its date.
		    	SimpleDateFormat formater = new SimpleDateFormat("yyyy,MM,dd", Locale.getDefault());

		    	try {

		    		// Both parses share one try block, so when kmp1's date fails, kmp2's is left
		    		// unparsed too and the text fallback below decides the order.
		    		date1 = formater.parse(kmp1.getDate());
		    		date2 = formater.parse(kmp2.getDate());

		    	} catch (ParseException e) {

		    		e.printStackTrace();
		    	}

		        // If either date failed to parse (a path not yet dated, ""), the texts are compared,
		        // so undated paths come first.
		        if(date1 == null || date2 == null) return kmp1.getDate().compareTo(kmp2.getDate());
		        if(date1.compareTo(date2) > 0) {
		        	return 1;
		        }else if(date1.compareTo(date2) < 0){
		        	return -1;
		        }else{
		        	return 0;
		        }
				
		        
		    }
		});

		return list;
	}

	// Récupérer si une ID existe dans les savegardes
	public boolean existingKM(int id) {

		List<Integer> ids = listKMId();

		for(Integer i:ids) {
			// i is an Integer and id an int, so == unboxes and compares values; the folder is
			// rescanned through listKMId on every call.
			if(i == id) return true;
		}

		return false;
	}
	
	/**
	 * Asks the directions web service for a driving route between two latitude/longitude points
	 * and returns its length in kilometres, or 0 when the request or reply cannot be used. The
	 * call is synchronous, so on Android it must run off the main thread, which rejects network
	 * access.
	 */
	public double getDistanceInfo(double lat1, double lng1, double lat2, double lng2) {

		double distance = 0;

		String origin_lat;
		String origin_lng;

		String destination_lat;
		String destination_lng;

		origin_lat = Double.toString(lat1);
		origin_lng = Double.toString(lng1);

		destination_lat = Double.toString(lat2);
		destination_lng = Double.toString(lng2);

		StringBuilder stringBuilder = new StringBuilder();
		// The service's base URL is the system property maps.api.url (default https://maps.googleapis.com/).
		String url = System.getProperty("maps.api.url", "https://maps.googleapis.com/") + "maps/api/directions/json?"+"origin="+origin_lat+","+origin_lng+"&"+"destination="+destination_lat+","+destination_lng+"&"+"mode=driving"+"&"+"key=YOUR_API_KEY";

		// Network exceptions are caught silently and leave stringBuilder empty; the JSON step
		// below then throws JSONException, and the result stays 0.
		try {

			HttpPost httppost = new HttpPost(url);

			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			stringBuilder = new StringBuilder();


			response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}


		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject = new JSONObject(stringBuilder.toString());

			JSONArray array = jsonObject.getJSONArray("routes");

			// Only the first route and its first leg are read; an empty "routes" array makes
			// getJSONObject(0) throw JSONException, so the method returns 0.
			JSONObject routes = array.getJSONObject(0);

			JSONArray legs = routes.getJSONArray("legs");

			JSONObject leg = legs.getJSONObject(0);

			JSONObject json_distance = leg.getJSONObject("distance");

			// Keeps only digits and dots from the display text. For example, "12.4 km" becomes
			// 12.4, and a route under a kilometre, given in metres ("500 m"), becomes 0.5.
			String motifRecherche = "[^\\.0123456789]";
			// A thousands separator is stripped along with the letters, so "1,234 km" gives 1234.
			distance = Double.parseDouble(json_distance.getString("text").replaceAll(motifRecherche,""));
			if (json_distance.getString("text").trim().endsWith(" m")) distance = distance / 1000;

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return distance;
	}

	/**
	 * Builds an .xls workbook of all trips sorted by date, with a summary at the top and one row
	 * per trip, and writes it to the public Downloads folder. There must be at least one trip: the
	 * first and last entries give the period, and get(0) throws IndexOutOfBoundsException on an
	 * empty list.
	 */
	public File saveCSV() {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());	
		
		List<KMPath> liste_km = listKMByDate();
		String sheetName = "";
		// The file name spans the earliest and latest trip dates as dd-MM-yyyy, since listKMByDate
		// has sorted the list.
		sheetName = "Relevé_kilométrique_" + liste_km.get(0).getNiceDate("-") + "_" + liste_km.get(liste_km.size() - 1).getNiceDate("-") + ".xls";

		Workbook wb = new HSSFWorkbook();
		wb.getCreationHelper();
		Sheet sheet = wb.createSheet("new sheet");

		Row row;
		// Trip rows start at row 7, leaving rows 0 to 6 for the title, summary and header written
		// after the loop.
		int i =7;
		double sumKM = 0;
		for (KMPath kmPath : liste_km) {
			row = sheet.createRow(i);
			kmPath.create_row(row);
			i++;
			// Sum of stored distances: trips of 12.5 and 30 km give 42.5 in the Total row.
			sumKM += kmPath.getDist();
		}
	
		row = sheet.createRow(0);
		
		row.createCell(0).setCellValue("Relevé Kilométrique");
		
		row = sheet.createRow(2);
		
		row.createCell(0).setCellValue("Résumé");
		
		row = sheet.createRow(3);
		
		row.createCell(0).setCellValue("Période");
		row.createCell(1).setCellValue(liste_km.get(0).getNiceDate("/") + " - " + liste_km.get(liste_km.size() - 1).getNiceDate("/"));
		
		row = sheet.createRow(4);
		
		row.createCell(0).setCellValue("Total (km)");
		// The total is written as locale-formatted text, not as a number, so under a French locale
		// it reads "42,5".
		row.createCell(1).setCellValue(nf.format(sumKM));
		
		// Header row 6; its nine titles must stay in the order in which KMPath.create_row fills
		// cells 0 to 8.
		row = sheet.createRow(6);
		
		row.createCell(0).setCellValue("Date");
		row.createCell(1).setCellValue("Client");
		row.createCell(2).setCellValue("Véhicule");
		row.createCell(3).setCellValue("Puissance (CV)");
		row.createCell(4).setCellValue("Indemnité kilométrique (€)");
		row.createCell(5).setCellValue("Distance (km)");
		row.createCell(6).setCellValue("Indemnité kilométrique (€)");
		row.createCell(7).setCellValue("Adresse de Départ");
		row.createCell(8).setCellValue("Adresse D'arrivée");

		// POI widths are in 1/256 of a character, so 6000 is about 23 characters and 12000 about
		// 47.
		sheet.setColumnWidth(4, 6000);
		sheet.setColumnWidth(5, 6000);
		sheet.setColumnWidth(6, 12000);
		sheet.setColumnWidth(7, 12000);

		// If the write fails, null is returned, which the caller shows as the export error.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), sheetName);
		FileOutputStream fileOut;
		try {
			fileOut = new FileOutputStream(file);

			wb.write(fileOut);
			fileOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
	

	// Sauvegarder ou mettre à jour un trajet
	public void saveFAV(KMPath fav) {

		String file_path;

		// Favourites reuse KMPath and the trip JSON format; only the "FAV_" prefix separates them
		// in the shared folder.
		file_path = addFAVPrefix(fav.getId());

		try {
			ffManager.writeFile("", file_path+JSON, gson.toJson(fav));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Récupérer un trajet
	public KMPath getFAV(int id) {

		String file_path;
		String text_object = "";

		file_path = addFAVPrefix(id);

		try {
			text_object = ffManager.readFile("", file_path+JSON);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gson.fromJson(text_object, KMPath.class);

	}

	// Effacer un trajet
	public void deleteFAV(int id) {

		String file_path;

		file_path = addFAVPrefix(id);
		ffManager.deleteFileOrFolder(file_path+JSON);
	}

	// Récupérer la liste d'ID des trajets
	public List<Integer> listFAVId() {

		List<Integer> id;
		File[] files;

		id = new ArrayList<Integer>();
		files = ffManager.listFilesFromMainFolder();

		for(int i=0;i<files.length;i++) {
			if(files[i].getName().contains(FAV_PREFIX)) {
				// Same filter and parse as listKMId, for "FAV_" names; a non-numeric middle throws
				// NumberFormatException.
				id.add( Integer.parseInt( removeJSONsufix(removeFAVPrefix(files[i].getName()))));
			}
		}

		return id;

	}

	// Récupérer la liste des trajets
	public List<KMPath> listFAV() {

		List<KMPath> list = new ArrayList<KMPath>();

		List<Integer> ids = listFAVId();

		for (int i = 0; i < ids.size(); i++) {
			list.add(getFAV(ids.get(i)));
		}
		
		// Sorted by ascending id like listKM; favourites have no date-sorted variant.
		Collections.sort(list, new Comparator<KMPath>() {

		    public int compare(KMPath kmp1, KMPath kmp2) {
		    	
		    	if(kmp1.getId() > kmp2.getId()){
		    		return 1;
		    	}else if(kmp1.getId() < kmp2.getId()){
		    		return -1;
		    	}else{
		    		return 0;
		    	}
				
		    }
		});

		return list;
	}



	// Sauvegarder ou mettre à jour une voiture
	public void saveCar(Car car) {

		String file_path;

		file_path = addCARPrefix(car.getId());

		try {
			// Each car is written under "CAR_" plus its id, so saving an existing id rewrites that
			// file.
			ffManager.writeFile("", file_path+JSON, gson.toJson(car));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Récupérer une voiture
	public Car getCar(int id) {

		String file_path;
		String text_object = "";

		file_path = addCARPrefix(id);

		try {
			text_object = ffManager.readFile("", file_path+JSON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Read failures are printed and the empty text reaches Gson, as in getKM.
		return gson.fromJson(text_object, Car.class);

	}

	// Effacer une voiture
	public void deleteCar(int id) {

		String file_path;

		file_path = addCARPrefix(id);
		ffManager.deleteFileOrFolder(file_path+JSON);
	}

	// Récupérer la liste d'ID des voitures
	public List<Integer> listCarId() {

		List<Integer> id;
		File[] files;

		id = new ArrayList<Integer>();
		files = ffManager.listFilesFromMainFolder();

		for(int i=0;i<files.length;i++) {
			if(files[i].getName().contains(CAR_PREFIX)) {
				id.add( Integer.parseInt( removeJSONsufix(removeCARPrefix(files[i].getName()))));
			}
		}

		return id;

	}

	// Récupérer la liste des voitures
	public List<Car> listCar() {

		List<Car> list = new ArrayList<Car>();

		List<Integer> ids = listCarId();
		
		for (int i = 0; i < ids.size(); i++) {
			// Unlike trips and favourites, cars are not sorted: they come back in the order in
			// which listFilesFromMainFolder returned the files.
			list.add(getCar(ids.get(i)));
		}
	
		return list;
	}	

}
