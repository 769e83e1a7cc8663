/*
 * Builds an Android DownloadManager request for one remote file and enqueues it, to be saved under
 * the file's name in the public Downloads directory. The constructor or the four-argument getFile
 * stores URL, description, name and context, then getType derives the extension from the name into
 * _type. The no-argument getFile reads those fields and maps the lowercased extension to a MIME
 * type through a chain of exact matches. It then hands the request to the system service, which
 * performs the transfer outside this object. The setters change fields without recomputing _type.
 */
package com.activity.main;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

public class DownloadFile {
	
	// Variables
	public String _url = "";
	public String _desc = "";
	public String _name = "";
	/**
	 * Holds the extension with its leading dot, such as ".pdf", or stays empty when the name has
	 * none; this initializer runs before the constructor body.
	 */
	public String _type = "";
	public Context _context;
	
	
	// Constructeur
	public DownloadFile(String url, String desc, String name, Context context) {
		super();
		this._url = url;
		this._desc = desc;
		this._name = name;
		this._context = context;
		// Fills _type from _name; getType dereferences _name, so a null name throws a
		// NullPointerException here.
		getType();
	}
	
	
	// Obtenir un fichier (download)
	public void getFile(String url, String desc, String name, Context context) throws InterruptedException {
		this._url = url;
		this._desc = desc;
		this._name = name;
		this._context = context;
		// Recomputes _type from the new name before downloading; a name without extension gets
		// none, not the previous name's.
		this._type = "";
		getType();
		getFile();
	}
	// Obtenir un fichier (download)
	public void getFile() throws InterruptedException {
		// Téléchargement du fichier
		Uri uri = Uri.parse(_url);
		// DownloadManager.Request accepts only http and https URIs and throws
		// IllegalArgumentException for any other scheme.
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDescription(_desc);
		request.setTitle(_name);
		// Matching is case-insensitive through this lowercase copy: the name "Report.Final.PDF"
		// gives _type ".PDF" from its last dot, which becomes ".pdf" here and selects
		// application/pdf.
		String myType = _type.toLowerCase();
		
		// Type MIME selon l'extension du fichier
		if (myType.equals(".bmp")) {
			request.setMimeType("image/bmp");
		} else if (myType.equals(".css")) {
			request.setMimeType("text/css");
		} else if (myType.equals(".doc") || myType.equals(".dot")) {
			request.setMimeType("application/msword");
		} else if (myType.equals(".docx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		} else if (myType.equals(".dotx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.template");
		} else if (myType.equals(".docm")) {
			request.setMimeType("application/vnd.ms-word.document.macroEnabled.12");
		} else if (myType.equals(".dotm")) {
			request.setMimeType("application/vnd.ms-word.template.macroEnabled.12");
		} else if (myType.equals(".gif")) {
			request.setMimeType("image/gif");
		} else if (myType.equals(".gtar")) {
			request.setMimeType("application/x-gtar");
		} else if (myType.equals(".gz")) {
			request.setMimeType("application/x-compressed");
		} else if (myType.equals(".gzip")) {
			request.setMimeType("application/x-gzip");
		} else if (myType.equals(".htm") || myType.equals(".html")) {
			request.setMimeType("text/html");
		} else if (myType.equals(".jpe") || myType.equals(".jpg") || myType.equals(".jpeg")) {
			request.setMimeType("image/jpeg");
		} else if (myType.equals(".mp3")) {
			request.setMimeType("audio/mpeg3");
		} else if (myType.equals(".odt")) {
			request.setMimeType("application/vnd.oasis.opendocument.text");
		} else if (myType.equals(".ott")) {
			request.setMimeType("application/vnd.oasis.opendocument.text-template");
		} else if (myType.equals(".oth")) {
			request.setMimeType("application/vnd.oasis.opendocument.text-web");
		} else if (myType.equals(".odm")) {
			request.setMimeType("application/vnd.oasis.opendocument.text-master");
		} else if (myType.equals(".odg")) {
			request.setMimeType("application/vnd.oasis.opendocument.graphics");
		} else if (myType.equals(".otg")) {
			request.setMimeType("application/vnd.oasis.opendocument.graphics-template");
		} else if (myType.equals(".odp")) {
			request.setMimeType("application/vnd.oasis.opendocument.presentation");
		} else if (myType.equals(".otp")) {
			request.setMimeType("application/vnd.oasis.opendocument.presentation-template");
		} else if (myType.equals(".ods")) {
			request.setMimeType("application/vnd.oasis.opendocument.spreadsheet");
		} else if (myType.equals(".ots")) {
			request.setMimeType("application/vnd.oasis.opendocument.spreadsheet-template");
		} else if (myType.equals(".odc")) {
			request.setMimeType("application/vnd.oasis.opendocument.chart");
		} else if (myType.equals(".odf")) {
			request.setMimeType("application/vnd.oasis.opendocument.formula");
		} else if (myType.equals(".odb")) {
			request.setMimeType("application/vnd.oasis.opendocument.database");
		} else if (myType.equals(".odi")) {
			request.setMimeType("application/vnd.oasis.opendocument.image");
		} else if (myType.equals(".oxt")) {
			request.setMimeType("application/vnd.openofficeorg.extension");
		} else if (myType.equals(".pdf")) {
			request.setMimeType("application/pdf");
		} else if (myType.equals(".png") || myType.equals(".x-png")) {
			request.setMimeType("image/png");
		} else if (myType.equals(".ppt") || myType.equals(".pot") || myType.equals(".pps") || myType.equals(".ppa")) {
			request.setMimeType("application/powerpoint");
		} else if (myType.equals(".pptx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		} else if (myType.equals(".potx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.presentationml.template");
		} else if (myType.equals(".ppsx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
		} else if (myType.equals(".ppam")) {
			request.setMimeType("application/vnd.ms-powerpoint.addin.macroEnabled.12");
		} else if (myType.equals(".pptm")) {
			request.setMimeType("application/vnd.ms-powerpoint.presentation.macroEnabled.12");
		} else if (myType.equals(".potm")) {
			request.setMimeType("application/vnd.ms-powerpoint.template.macroEnabled.12");
		} else if (myType.equals(".ppsm")) {
			request.setMimeType("application/vnd.ms-powerpoint.slideshow.macroEnabled.12");
		} else if (myType.equals(".rar")) {
			request.setMimeType("application/x-rar-compressed");
		} else if (myType.equals(".tar")) {
			request.setMimeType("application/x-tar");
		} else if (myType.equals(".tgz")) {
			request.setMimeType("application/x-compressed");
		} else if (myType.equals(".tif") || myType.equals(".tiff")) {
			request.setMimeType("image/tiff");
		} else if (myType.equals(".txt") || myType.equals(".text")) {
			request.setMimeType("text/plain");
		} else if (myType.equals(".xls") || myType.equals(".xlt") || myType.equals(".xla")) {
			request.setMimeType("application/vnd.ms-excel");
		} else if (myType.equals(".xlsx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		} else if (myType.equals(".xltx")) {
			request.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.template");
		} else if (myType.equals(".xlsm")) {
			request.setMimeType("application/vnd.ms-excel.sheet.macroEnabled.12");
		} else if (myType.equals(".xltm")) {
			request.setMimeType("application/vnd.ms-excel.template.macroEnabled.12");
		} else if (myType.equals(".xlam")) {
			request.setMimeType("application/vnd.ms-excel.addin.macroEnabled.12");
		} else if (myType.equals(".xlsb")) {
			request.setMimeType("application/vnd.ms-excel.sheet.binary.macroEnabled.12");
		} else if (myType.equals(".zip")) {
			request.setMimeType("application/zip");
		} else if (myType.equals(".zsh")) {
			request.setMimeType("text/x-script.zsh");
		}
		
		// Media scanning and a notification that stays visible after completion are requested only
		// on API level 13 and above; older devices enqueue the request without them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    request.allowScanningByMediaScanner();
		    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		// The saved file takes _name as its file name, so the same name decides both the
		// notification title and the file on disk.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, _name);
		DownloadManager manager =  (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
		// enqueue returns at once with an ID that is discarded; the transfer runs in the system
		// service, and this method neither waits for it nor reports its outcome.
		manager.enqueue(request);
	}
	
	
	// Obtenir l'url
	public String getUrl() {
		return this._url;
	}
	
	// Obtenir la description du fichier
	public String getDesc() {
		return this._desc;
	}
	
	// Obtenir le nom du fichier
	public String getName() {
		return this._name;
	}
	
	// Obtenir le type du fichier (extension)
	public String getType() {
		// Only a dot after the first character counts, so "a.txt" gives ".txt" while ".profile"
		// and "readme" leave _type unchanged; because this getter writes the field, it keeps an
		// older value unless the caller clears _type first.
		if(_name.lastIndexOf(".")>0)
	    {
			_type = _name.substring(_name.lastIndexOf("."));
	    }
		
		return this._type;
	}
	
	// Définir l'url
	public void setUrl(String _url) {
		this._url = _url;
	}
	
	// Définir la description du fichier
	public void setDesc(String _desc) {
		this._desc = _desc;
	}
	
	// Définir le nom du fichier
	public void setName(String _name) {
		// Does not update _type; call getType afterwards if the MIME type must follow the new
		// name.
		this._name = _name;
	}
	
	// Définir le type du fichier (extension)
	public void setType(String _type) {
		// A value set here is overwritten by the next getType call whenever the name has a dot
		// after its first character.
		this._type = _type;
	}
}
