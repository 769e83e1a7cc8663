/*
 * Stores each depot as one JSON file, named by its decimal id, in a private app directory that the
 * constructor opens once and every method shares. add_depot writes a file. modif_depot and
 * update_depot first require the existing file to parse, then delete it and rewrite it through
 * add_depot. get_depot reads one file back by id. get_depots and Modif_depots scan the whole
 * directory, return depots dated within the last 30 days and delete the files of older ones, so
 * listing also prunes storage. Most I/O and JSON failures are logged and swallowed rather than
 * passed to the caller.
 */
package com.norlelix.depot;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.norlelix.alerterh.FFManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Depot_Manager_File implements Depot_Manager {

	private FFManager ffManager;

	private ContextWrapper cw;

	private Gson gson;

	/**
	 * Directory name handed both to getDir and to FFManager.
	 */
	private String MAIN_FOLDER = "Depot";
	
	/**
	 * getDir creates the directory if it is absent, so the other methods can list and write into
	 * it without checking that it exists.
	 */
	private File main_dir;

	public Depot_Manager_File(ContextWrapper cw) {
		this.cw = cw;
		this.ffManager = new FFManager(MAIN_FOLDER, cw);
		this.gson = new Gson();
		this.main_dir = cw.getDir(MAIN_FOLDER, Context.MODE_PRIVATE);
	}

	@Override
	public void add_depot(Depot myDepot) {

		Log.v("Depot_Manager_File add_depot ", "Début");
		Log.v("Depot_Manager_File add_depot ", "depot = " + myDepot);
		
		// The id becomes the file name, e.g. id 42 is written to the file "42"; two depots with
		// the same id share one file and the later write wins.
		String nomfile = Integer.toString(myDepot.getId());

		Log.v("Depot_Manager_File add_depot ", "nomfile = " + nomfile);

		File file = new File(main_dir, nomfile);

		try {
			Log.v("Depot_Manager_File add_depot ", "Try début");
			// FileWriter without append truncates any existing file, so this both creates and
			// fully replaces a depot's stored JSON.
			FileWriter writer = new FileWriter(file);
			String textfile = gson.toJson(myDepot);
			writer.write(textfile);
			writer.close();
			Log.v("Depot_Manager_File add_depot ", "Try Fin");
		} catch (IOException e) {
			Log.v("Depot_Manager_File add_depot ", "IOException = " + e);
			e.printStackTrace();

		}

		Log.v("Depot_Manager_File add_depot ", "Fin");
	}

	@Override
	public void modif_depot(Depot myDepot, boolean IsShared) {

		Log.v("Depot_Manager_File modif_depot ", "Début");
		Log.v("Depot_Manager_File modif_depot ", "myDepot = " + myDepot);
		
		int id = myDepot.getId();

		Log.v("Depot_Manager_File modif_depot ", "id = " + id);

		String nomfile = Integer.toString(myDepot.getId());

		Log.v("Depot_Manager_File modif_depot ", "nomfile = " + nomfile);

		// Each depot is stored in a file named after its id
		File file = new File(main_dir, nomfile);

		JsonParser jsonParser = new JsonParser();

		Depot tempDepot;

		// Opening the current file first means that a depot with no stored file throws here
		// (FileNotFoundException is an IOException) and nothing is written, so this method never
		// creates a new depot.
		try (FileReader reader = new FileReader(file)) {
			Log.v("Depot_Manager_File modif_depot ", "Try - jsonelement");
			JsonElement jsonElement = jsonParser
					.parse(reader);

			tempDepot = gson.fromJson(jsonElement, Depot.class);

			Log.v("Depot_Manager_File modif_depot ", "Try - tempDepot origin = "
					+ tempDepot);

			// The flag is set on the caller's object, not on the parsed copy, so every field the
			// caller holds replaces the stored version, not just the sharing flag.
			myDepot.setIsShared(IsShared);

			Log.v("Depot_Manager_File modif_depot ",
					"Try - tempDepot after modif = " + tempDepot);

			// The old file is removed before add_depot recreates it under the same name; if that
			// write then fails, no file remains for this id.
			file.delete();
			
			add_depot(myDepot);

			Log.v("Depot_Manager_File modif_depot ", "Try - End ");

		} catch (JsonIOException e) {

			Log.v("Depot_Manager_File modif_depot ", "JsonIOException  = " + e);
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			Log.v("Depot_Manager_File modif_depot ", "JsonSyntaxException  = "
					+ e);
			e.printStackTrace();
		} catch (IOException e) {

			Log.v("Depot_Manager_File modif_depot ", "FileNotFoundException  = "
					+ e);
			e.printStackTrace();
		}
		Log.v("Depot_Manager_File modif_depot ", "Fin");
	}

	@Override
	public void update_depot(Depot myDepot) {

		Log.v("Depot_Manager_File update_depot ", "Début");
		Log.v("Depot_Manager_File update_depot ", "myDepot = " + myDepot);
		
		int id = myDepot.getId();

		Log.v("Depot_Manager_File update_depot ", "id = " + id);

		String nomfile = Integer.toString(myDepot.getId());

		Log.v("Depot_Manager_File update_depot ", "nomfile = " + nomfile);

		// Each depot is stored in a file named after its id
		File file = new File(main_dir, nomfile);

		JsonParser jsonParser = new JsonParser();

		Depot tempDepot;

		// As in modif_depot, a missing or unreadable file aborts the update and leaves storage
		// unchanged, so only depots already on disk are replaced.
		try (FileReader reader = new FileReader(file)) {
			Log.v("Depot_Manager_File update_depot ", "Try - jsonelement");
			JsonElement jsonElement = jsonParser
					.parse(reader);

			tempDepot = gson.fromJson(jsonElement, Depot.class);

			Log.v("Depot_Manager_File update_depot ",
					"Try - tempDepot before file.delete() = " + tempDepot);

			// Deleting and then rewriting gives the same file as a plain overwrite, since
			// add_depot truncates; the parsed copy is used only for the log line.
			file.delete();

			add_depot(myDepot);

			Log.v("Depot_Manager_File update_depot ", "Try - End ");

		} catch (JsonIOException e) {

			Log.v("Depot_Manager_File update_depot ", "JsonIOException  = " + e);
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			Log.v("Depot_Manager_File update_depot ", "JsonSyntaxException  = "
					+ e);
			e.printStackTrace();
		} catch (IOException e) {

			Log.v("Depot_Manager_File update_depot ", "FileNotFoundException  = "
					+ e);
			e.printStackTrace();
		}
		Log.v("Depot_Manager_File update_depot ", "Fin");
	}

	/**
	 * Reads the depot stored under its id (the file name add_depot gives it).
	 */
	@Override
	public Depot get_depot(int id) {
		// Only IOException is caught: a missing file yields null and an empty file also parses to
		// null, while malformed JSON throws JsonSyntaxException to the caller.
		try (FileReader reader = new FileReader(new File(main_dir, Integer.toString(id)))) {
			return gson.fromJson(reader, Depot.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<Depot> get_depots() {

		List<Depot> resultat = new ArrayList<>();

		Depot temp;

		JsonParser jsonParser = new JsonParser();

		Log.v("Depot_Manager_File get_depots ", "Début");
		// Every entry in the directory is treated as one depot file.
		File[] files = main_dir.listFiles();

		for (File depot : files  ) {
			
			Log.v("Depot_Manager_File get_depots ", "For début depot.getName() = " + depot.getName());
			Log.v("Depot_Manager_File get_depots ", "For début depot.getPath() = "
					+ depot.getPath());

			// Each file has its own try, so one unreadable or malformed file is logged and skipped
			// without stopping the others.
			try (FileReader reader = new FileReader(depot)) {
				Log.v("Depot_Manager_File get_depots ", "For try début");
				JsonElement jsonElement = jsonParser.parse(reader);
				// A second full read of the same file, used only to log its raw text; any
				// IOException it raises is ignored.
				StringBuilder text = new StringBuilder();
			    try {
			        BufferedReader br = new BufferedReader(new FileReader(depot));
			        String line;

			        while ((line = br.readLine()) != null) {
			            text.append(line);
			            text.append('\n');
			        }
			        br.close();
			    }
			    catch (IOException e) {
			    }
			    
				Log.v("Depot_Manager_File get_depots ", "For text = " + text.toString());
				
				Log.v("Depot_Manager_File get_depots ", "For Before temp");
				temp = gson.fromJson(jsonElement, Depot.class);

				Log.v("Depot_Manager_File get_depots ", "For After temp = "+ temp);
				// An empty file (a write cut short) holds no depot.
				if (temp == null) continue;
				
				// The cutoff is the current time minus 30 calendar days; for example, a depot
				// dated 10 days ago is kept and one dated 40 days ago is deleted.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, -30);
				Date ancienDate = new Date();
				ancienDate.setTime(cal.getTime().getTime());

				// A date strictly newer than the cutoff is returned and one strictly older has its
				// file deleted; a date equal to the cutoff to the millisecond is neither returned
				// nor deleted.
				if (temp.getDate().compareTo(ancienDate) > 0) {
					resultat.add(temp);
				} 
				
				if (temp.getDate().compareTo(ancienDate) < 0) {
					depot.delete();
				}
				
				Log.v("Depot_Manager_File get_depots ", "For try Fin");
				
			} catch (JsonIOException e) {
				Log.v("Depot_Manager_File get_depots ", "For Exception JsonIOException = " + e);
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				Log.v("Depot_Manager_File get_depots ", "For Exception JsonSyntaxException = " + e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("Depot_Manager_File get_depots ", "For Exception FileNotFoundException = " + e);
				e.printStackTrace();
			}
		}
		
				
		Log.v("Depot_Manager_File get_depots ", "resultat.size() = "+ resultat.size());	
		
		Log.v("Depot_Manager_File get_depots ", "Fin");	
		return resultat;
	}

	/**
	 * Repeats the load, filter and prune loop of get_depots without the logging.
	 */
	public List<Depot> Modif_depots(int Serveur) {

		List<Depot> resultat = new ArrayList<>();

		Depot temp;

		JsonParser jsonParser = new JsonParser();

		File[] files = main_dir.listFiles();

		for (File depot : files) {

			try (FileReader reader = new FileReader(depot)) {
				JsonElement jsonElement = jsonParser.parse(reader);

				temp = gson.fromJson(jsonElement, Depot.class);
				// This uses the same empty-file skip and 30-day window as get_depots, so calling
				// either method prunes the same expired files.
				if (temp == null) continue;

				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, -30);
				Date ancienDate = new Date();
				ancienDate.setTime(cal.getTime().getTime());

				if (temp.getDate().compareTo(ancienDate) > 0) {
					resultat.add(temp);
				} 
				
				if (temp.getDate().compareTo(ancienDate) < 0) {
					depot.delete();
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultat;
	}

}
