/*
 * Keeps each alerte as a JSON file inside the app's private "Alerte" directory, with the decimal
 * id as the file name, and uses Gson to write and read it. add_alerte writes or overwrites a file.
 * modif_alerte and update_alerte first parse the existing file and only if that succeeds delete it
 * and call add_alerte, so neither creates an alerte whose file is absent. get_alerte reads one
 * file by id. get_alertes and Modif_alertes scan the whole directory, return alertes newer than
 * thirty days and delete the files of older ones. Every I/O and JSON error is logged and
 * swallowed, never thrown.
 */
package com.norlelix.alerterh;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Alerte_Manager_File implements Alerte_Manager {

	/**
	 * The same folder name goes to getDir below and to the FFManager, so both resolve the same
	 * private directory.
	 */
	private String MAIN_FOLDER 	= "Alerte";
	private Gson gson;
	private	ContextWrapper cw;
	private	FFManager	ffManager;
	private File main_dir;

	public Alerte_Manager_File	(ContextWrapper _cw)
	{	
		cw = _cw;
		ffManager = new FFManager(MAIN_FOLDER,cw);

		gson = new Gson();
		// getDir creates the directory if it is missing, so later methods write into it without
		// checking.
		main_dir	=	cw.getDir(MAIN_FOLDER, Context.MODE_PRIVATE);
	}

	@Override
	public void add_alerte (Alerte myAlerte)
	{
		Log.v("AlertManager_File add_alerte ", "Début");
		Log.v("AlertManager_File add_alerte ", "alerte = " + "" + myAlerte);
		// The id alone forms the file name, so id 42 is stored in the file "42". Two alertes with
		// the same id share one file, and the later write replaces the earlier one.
		String nomfile = Integer.toString(myAlerte.getId());
		Log.v("AlertManager_File add_alerte ", "nomfile = " + nomfile);
		File convFile = new File(main_dir, nomfile);
		FileWriter writer;
		try {
			Log.v("AlertManager_File add_alerte ", "Try début");
			// FileWriter truncates an existing file, which lets add_alerte also act as the save
			// step of the update methods. An IOException here can leave no file or a partial one,
			// and the caller is not told.
			writer = new FileWriter(convFile);
			writer.write(gson.toJson(myAlerte));
			writer.close();
			Log.v("AlertManager_File add_alerte ", "Try Fin");
		} catch (IOException e) {
			Log.v("AlertManager_File add_alerte ", "IOException = " + e);
			e.printStackTrace();
		}
		Log.v("AlertManager_File add_alerte ", "Fin");
	} 

	@Override
	public void modif_alerte (Alerte myAlerte, boolean isShared)
	{
		Log.v("AlertManager_File modif_alerte ", "Début");
		Log.v("AlertManager_File modif_alerte ", "myAlerte = " + "" + myAlerte);
		int		id 	= myAlerte.getId();
		Log.v("AlertManager_File modif_alerte ", "id = " + id);
		String nomfile = Integer.toString(myAlerte.getId());
		Log.v("AlertManager_File modif_alerte ", "nomfile = " + nomfile);

		File	convFile = new File(main_dir, nomfile);
		JsonParser parser = new JsonParser();
		// Opening the reader throws when no file exists for this id, which jumps to the catch, so
		// the change is dropped and nothing is written.
		try (FileReader reader = new FileReader(convFile)) {
			Log.v("AlertManager_File modif_alerte ", "Try - jsonelement");
			JsonElement e = parser.parse(reader);
			Alerte tempAlerte = gson.fromJson(e,Alerte.class);
			Log.v("AlertManager_File modif_alerte ", "Try - tempAlerte origin = " + tempAlerte);
			// The flag is set on the caller's alerte, not on tempAlerte. The parsed copy is only
			// logged, so the parse just confirms that the old file is readable JSON before it is
			// replaced.
			myAlerte.setIsShared(isShared);
			Log.v("AlertManager_File modif_alerte ", "Try - tempAlerte after modif = " + tempAlerte);
			// on sauvegarde dans le fichier
			convFile.delete();
			add_alerte(myAlerte);
			Log.v("AlertManager_File modif_alerte ", "Try - End ");
		} catch (JsonIOException e1) {
			Log.v("AlertManager_File modif_alerte ", "JsonIOException  = " + e1);
			e1.printStackTrace();
		} catch (JsonSyntaxException e1) {
			Log.v("AlertManager_File modif_alerte ", "JsonSyntaxException  = " + e1);
			e1.printStackTrace();
		} catch (IOException e1) {
			Log.v("AlertManager_File modif_alerte ", "FileNotFoundException  = " + e1);
			e1.printStackTrace();
		}
		Log.v("AlertManager_File modif_alerte ", "Fin");
	} 

	
	@Override
	public void update_alerte (Alerte myAlerte)
	{
		Log.v("AlertManager_File update_alerte ", "Début");
		Log.v("AlertManager_File update_alerte ", "myAlerte = " + "" + myAlerte);
		int		id 	= myAlerte.getId();
		Log.v("AlertManager_File update_alerte ", "id = " + id);
		String nomfile = Integer.toString(myAlerte.getId());
		Log.v("AlertManager_File update_alerte ", "nomfile = " + nomfile);

		File	convFile = new File(main_dir, nomfile);
		JsonParser parser = new JsonParser();
		// This runs the same read, delete and rewrite sequence as modif_alerte, without the flag
		// change. A missing or malformed file stops it before the delete, so the stored copy stays
		// as it was.
		try (FileReader reader = new FileReader(convFile)) {
			Log.v("AlertManager_File update_alerte ", "Try - jsonelement");
			JsonElement e = parser.parse(reader);
			Alerte tempAlerte = gson.fromJson(e,Alerte.class);
			Log.v("AlertManager_File update_alerte ", "Try - tempAlerte before file.delete() = " + tempAlerte);
			// on sauvegarde dans le fichier
			convFile.delete();
			add_alerte(myAlerte);
			Log.v("AlertManager_File update_alerte ", "Try - End ");
		} catch (JsonIOException e1) {
			Log.v("AlertManager_File update_alerte ", "JsonIOException  = " + e1);
			e1.printStackTrace();
		} catch (JsonSyntaxException e1) {
			Log.v("AlertManager_File update_alerte ", "JsonSyntaxException  = " + e1);
			e1.printStackTrace();
		} catch (IOException e1) {
			Log.v("AlertManager_File update_alerte ", "FileNotFoundException  = " + e1);
			e1.printStackTrace();
		}
		Log.v("AlertManager_File update_alerte ", "Fin");
	} 
	
	
	/**
	 * Reads the alerte stored under its id (the file name add_alerte gives it).
	 */
	@Override
	public Alerte get_alerte (int id)
	{
		// A missing or unreadable file makes this return null, and so does an empty one. Callers
		// must check the result before using it.
		try (FileReader reader = new FileReader(new File(main_dir, Integer.toString(id)))) {
			return gson.fromJson(reader, Alerte.class);
		} catch (IOException e) {
			Log.v("Alerte_Manager_File get_alerte ", "FileNotFoundException = " + e);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<Alerte> get_alertes ()
	{
		List<Alerte> resultat = new ArrayList<Alerte>();
		JsonParser parser = new JsonParser();
		Log.v("Alerte_Manager_File get_alertes ", "Début");
		
		// Every entry in the directory is treated as an alerte file. One that fails to open or
		// parse is logged and skipped, and the loop moves on to the next.
		for (File alert : main_dir.listFiles()){
			Log.v("Alerte_Manager_File get_alertes ", "For début alert.getName() = " + alert.getName());
			Log.v("Alerte_Manager_File get_alertes ", "For début alert.getPath() = " + alert.getPath());
			try (FileReader reader = new FileReader(alert)) {
				Log.v("Alerte_Manager_File get_alertes ", "For try début");
				JsonElement e = parser.parse(reader);
				// A second pass over the same file rebuilds its raw text line by line, adding '\n'
				// after each, only so the log shows what was parsed. Errors in this pass are
				// ignored.
				StringBuilder text = new StringBuilder();		        

				BufferedReader br;
				try {
					br = new BufferedReader(new FileReader(alert));
					String line;

					while ((line = br.readLine()) != null) {
						text.append(line);
						text.append('\n');
					}
					br.close();; 
				}
				catch (IOException e1) {
				}
				Log.v("Alerte_Manager_File get_alertes ", "For text = " + text.toString());
				// On crée une alerte à partir du contenu du fichier
				Log.v("Alerte_Manager_File get_alertes ", "For Before temp");
				Alerte	temp = gson.fromJson(e,Alerte.class);
				Log.v("Alerte_Manager_File get_alertes ", "For After temp = " + temp);
				// An empty file (a write cut short) holds no alerte.
				if (temp == null) continue;
				// The limit is the current moment minus thirty calendar days, recomputed for each
				// file.
				Calendar	now = Calendar.getInstance();
				now.add(Calendar.DATE, -30);
				Date	limitdate = new Date();
				limitdate.setTime(now.getTime().getTime());

				// les alertes de plus de 30 jours sont supprimées
				if (temp.getDate().compareTo(limitdate) > 0)
					resultat.add(temp);
				// An alerte dated 29 days ago is after the limit and is returned. One dated 31
				// days ago is before it, and its file is deleted. One dated exactly at the limit
				// passes neither test, so it is neither returned nor deleted.
				if (temp.getDate().compareTo(limitdate) < 0)
					alert.delete();
				Log.v("Alerte_Manager_File get_alertes ", "For try Fin");
			} catch (JsonIOException e) {
				Log.v("Alerte_Manager_File get_alertes ", "For Exception JsonIOException = " + e);
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				Log.v("Alerte_Manager_File get_alertes ", "For Exception JsonSyntaxException = " + e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("Alerte_Manager_File get_alertes ", "For Exception FileNotFoundException = " + e);
				e.printStackTrace();
			}

		}
		Log.v("Alerte_Manager_File get_alertes ", "resultat.size() = " + resultat.size());
		Log.v("Alerte_Manager_File get_alertes ", "Fin");
		return resultat;
	}
	
	/**
	 * Performs the same scan, filter and purge as get_alertes, without the logging or the raw-text
	 * pass.
	 */
	public List<Alerte> Modif_alertes (int index)
	{
		List<Alerte> resultat = new ArrayList<Alerte>();
		JsonParser parser = new JsonParser();
		
		for (File alert : main_dir.listFiles()){
			try (FileReader reader = new FileReader(alert)) {
				JsonElement e = parser.parse(reader);

				// On crée une alerte à partir du contenu du fichier
				Alerte	temp = gson.fromJson(e,Alerte.class);
				if (temp == null) continue;
				Calendar	now = Calendar.getInstance();
				now.add(Calendar.DATE, -30);
				Date	limitdate = new Date();
				limitdate.setTime(now.getTime().getTime());

				// les alertes de plus de 30 jours sont supprimées
				if (temp.getDate().compareTo(limitdate) > 0)
					resultat.add(temp);
				if (temp.getDate().compareTo(limitdate) < 0)
					alert.delete();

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
