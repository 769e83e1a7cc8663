/*
 * Resolves slash-separated paths below one private app directory and does file work there: making
 * folders, listing, deleting recursively, writing and reading text, and copying. Each method that
 * takes a path goes through getChildrenFolder, which creates every missing folder along the path
 * as a side effect.
 */
package com.norlelix.alerterh;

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

public class FFManager  {

	File	_mainDir;
	ContextWrapper _context;
	String MAIN_FOLDER;

	public FFManager(String _MAIN_FOLDER, ContextWrapper cw) {
		MAIN_FOLDER=_MAIN_FOLDER;
		_context=cw;
		_mainDir  = _context.getDir(MAIN_FOLDER, Context.MODE_PRIVATE);
	}
	public File	getMainDir() {
		return _mainDir;
	}

	// Retourne le dossier et crée les dossiers et sous dossiers nécessaires s'il n'existe pas
	public File	getChildrenFolder(String _path)
	{
		// Walks the path one segment at a time from _mainDir. For "a/b" it checks mainDir/a and
		// creates it if absent, then does the same for mainDir/a/b. A segment that already exists,
		// even as a file, is kept as it is.
		File	children = _mainDir;

		List<String> items = new ArrayList<String>(Arrays.asList(_path.split("/")));
		int nbitems = items.size();
		for (int i=0;i<nbitems; i++)
		{
			children =  new File(children,items.get(i));
			if (children.exists() != true)
				children.mkdir();
		}
		return	children;
	}
	/**
	 * Children are deleted before their parent, because a directory can only be deleted once it is
	 * empty.
	 */
	public void	deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		fileOrDirectory.delete();
	}
	public void	addFolder(String _path) {
		getChildrenFolder(_path);
	}
	public void	deleteFileOrFolder(String _path) {
		// Because the path goes through getChildrenFolder, deleting a path that does not exist
		// first creates its folders. Only the last one is then removed, so its parents stay
		// behind.
		deleteRecursive(getChildrenFolder(_path));				
	}
	// Liste les fichiers dans un dossier 
	public File[] listFiles(String _path) {
		File	sousdir = getChildrenFolder(_path);

		return	sousdir.listFiles() ;
	}
	// Liste les dossiers et fichers dans le dossier racine _mainDir
	public File[] listFilesFromMainFolder() {
		return	_mainDir.listFiles() ;
	}
	public	void	writeFile (String _path, String filename, String text)  throws Exception {
		File children = getChildrenFolder(_path);
		File convFile = new File(children, filename);
		try {
			FileOutputStream writer = new FileOutputStream(convFile);
			// getBytes uses the platform default charset. An IOException is printed and not passed
			// to the caller.
			writer.write(text.getBytes());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 

	}

	public	String	readFile (String _path, String filename) throws Exception {
		File children = getChildrenFolder(_path);
		File file = new File(children, filename);
		StringBuilder text = new StringBuilder();		        
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			// Each line gets '\n' appended, so the result ends with a newline even when the file
			// does not. A read failure returns whatever was gathered so far, possibly "".
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return text.toString();
	}

	public void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns -1 at end of file.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
}
