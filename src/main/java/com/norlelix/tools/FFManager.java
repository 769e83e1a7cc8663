package com.norlelix.tools;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This manager will help you to handle the folder and file system according to our needs
 **/
public class FFManager
{

	String MAIN_FOLDER = null;

	/**
	 * @brief The context
	 **/
	ContextWrapper _context;	
	/**
	 * @brief Our main directory
	 **/
	File _mainDir;

	/**
	 * @param folderName The name of the main folder
	 * @param context 
	 * @brief The constructor
	 **/
	public FFManager (String folderName, ContextWrapper context)
	{
		// -- Set the main folder
		MAIN_FOLDER = folderName;
		
		// -- Context 
		_context = context;

		// -- Set and create main folder for our app
		_mainDir = _context.getDir(MAIN_FOLDER, Context.MODE_PRIVATE);
	}

	/**
	 * @return The main folder of our files
	 **/
	public File getMainDir ()
	{		
		return _mainDir;
	}

	/**
	 * Add a folder inside the main folder
	 **/
	public File getChildrenFolder (String folder)
	{
		// Each "/"-separated segment is resolved under the previous one and created if absent, so
		// "a/b" yields mainDir/a/b. Empty segments from "//" or a leading "/" resolve to the same
		// folder.
		File toret = _mainDir;
		String strSplit[] = folder.split("/");
		
		List<String> strSplitE = new ArrayList<String> ();
		strSplitE.addAll(Arrays.asList(strSplit));

		for (int i=0; i < strSplitE.size(); i++)
		{
			toret = new File (toret, strSplitE.get(i));

			if (toret.exists() == false)
			{
				// mkdir creates one level only; the loop order guarantees the parent already
				// exists. Its result is not checked, so a failure surfaces later when the folder
				// is used.
				toret.mkdir();
			}
		}
		
		return toret;
	}
	
	/**
	 * Delete all a file or folder
	 **/
	public void deleteRecursive (File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			// listFiles returns null when the directory cannot be read, which makes this loop
			// throw.
			for (File child : fileOrDirectory.listFiles())
			{
				// Children are removed first because a directory can only be deleted once it is
				// empty.
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}
	
	/**
	 * @param folder
	 * @brief Add a folder inside the main folder
	 **/
	public void addFolder (String folder)
	{
		getChildrenFolder (folder);
	}

	/**
	 * @param target
	 * @brief Delete all a file or folder
	 **/
	public void deleteFileOrFolder (String target)
	{
		// getChildrenFolder creates any missing segments, so deleting a path that does not exist
		// first creates it as folders and then deletes only the last one.
		File folderOrFile = getChildrenFolder (target);

		deleteRecursive (folderOrFile);
	}

	/**
	 * @param folder
	 * @brief List all folders / files
	 **/
	public File[] listFiles (String folder)
	{
		// Listing a missing path creates it, so the result is an empty array rather than null.
		File file = getChildrenFolder (folder);

		return file.listFiles ();
	}

	/**
	 * @brief List all folders / files
	 **/
	public File[] listFilesFromMainFolder ()
	{
		return _mainDir.listFiles ();
	}

	/**
	 * @param folder
	 * @param nameFile
	 * @param datas
	 * @throws Exception 
	 * @brief Write a file
	 **/
	public void writeFile (String folder, String nameFile, String datas) throws Exception
	{
		File f = getChildrenFolder (folder);
		File file = new File (f, nameFile);

		try
		{
			FileOutputStream outputStream = new FileOutputStream (file);
			// getBytes uses the platform default charset; readFile decodes with the same default.
			outputStream.write (datas.getBytes());
			outputStream.close();
		}
		catch (IOException e)
		{
			// Write errors are printed and swallowed, so callers never see them despite the throws
			// clause.
			e.printStackTrace();
		}
	}

	/**
	 * @param folder
	 * @param nameFile
	 * @throws Exception 
	 * @brief Read a file
	 **/
	public String readFile (String folder, String nameFile) throws Exception
	{
		File f = getChildrenFolder (folder);
		File file = new File (f, nameFile);

		StringBuilder text = new StringBuilder();

		try
		{
			BufferedReader br = new BufferedReader (new FileReader (file));

			String line;
			// readLine drops line terminators and every line gets '\n' appended, so a file without
			// a trailing newline reads back with one added.
			while ((line = br.readLine()) != null)
			{
				text.append (line);
				text.append ('\n');
			}
			br.close ();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
		
		// On a read error the text read so far is returned, or "" if the file could not be opened.
		return text.toString();
	}	
	
	/**
	 * Copies raw bytes in 1 KB chunks. If an exception occurs, both streams stay open.
	 */
	public void copyFile (File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream (src);
		OutputStream out = new FileOutputStream (dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read (buf)) > 0)
		{
			out.write (buf, 0, len);
		}
		in.close();
		out.close();
	}
}
