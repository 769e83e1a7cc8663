/*
 * Fetches one image over HTTP and decodes it into a Bitmap, returning it to the caller
 * synchronously. downloadImage starts a background task for _url and waits on its result, and the
 * task also stores the bitmap through setImage, so getImage afterwards returns the last result.
 */
package com.activity.main;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {


	// Images récupérées

	Bitmap _image = null;
	String _url = "";
	ProgressDialog dialog;
	AsyncGettingBitmapFromUrl task = null;


	// Constructeur

	public ImageDownloader(String url) {
		_url = url;
	}

	// Télécharger l'image depuis un url
	public Bitmap downloadImage(String url) {
		_url = url;
		return downloadImage();
	}
	public Bitmap downloadImage() {
		try {
			// Téléchargement via une AsyncTask, le résultat est attendu avec get()
			task = new AsyncGettingBitmapFromUrl();
			synchronized (task) {
				task.execute(_url);
				_image = task.get();
			}
			
		} catch (Exception e) {
			Log.v("ImageDownloader ", "downloadImage - Catch Exception   = " + e);
		}
		// If get throws, the earlier _image is returned unchanged.
		return _image;
	}

	private class AsyncGettingBitmapFromUrl extends AsyncTask<String, Void, Bitmap> {
		private volatile boolean running = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

				@Override
				protected void onCancelled() {
					running = false;
				}

				@Override
				protected Bitmap doInBackground(String... params) {
					try {
						String urlString = params[0];
						URL url = new URL(urlString);
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setDoInput(true);
						connection.connect();
						InputStream input = connection.getInputStream();
						Bitmap myBitmap = BitmapFactory.decodeStream(input);
						setImage(myBitmap);
						return myBitmap;
					} catch (Exception e) {
						// Any URL or network failure yields null, as does a stream that
						// BitmapFactory cannot decode.
						return null;
					}

				}

				@Override
				protected void onPostExecute(Bitmap bm) {
					setImage(bm);
				}



	}

	// Obtenir l'image téléchargée
	public Bitmap getImage() {
		return _image;
	}

	// Obtenir l'url de l'image
	public String getUrl() {
		return _url;
	}

	// Sauver l'image
	public void setImage(Bitmap image) {
		this._image = image;
	}

	// Sauver l'url de l'image
	public void setUrl(String url) {
		this._url = url;
	}

}
