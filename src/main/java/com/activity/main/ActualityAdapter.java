/*
 * Binds news items to rows of item_list_news, each showing an image, a shortened title, the date
 * and a shortened plain-text message. getView recycles rows through a cached ViewHolder and strips
 * HTML from the message with Jsoup. It trims the title to 25 characters and the message to 72,
 * adding a trailing ellipsis when it cuts. It also requests the item's image through
 * ImageDownloader each time a row is bound.
 */
package com.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.craconsulting.R;
import com.norlelix.ws.v1.Actuality;

import java.util.List;

import org.jsoup.Jsoup;

public class ActualityAdapter extends BaseAdapter {

	// ----------------------------------------------------------------------
	// Variables
	
	LayoutInflater _inflater;
	List<Actuality> _newsList = null;

	// ----------------------------------------------------------------------
	// Methods
	
	/**
	 * Actuality Adapter
	 */
	public ActualityAdapter(Context context, List<Actuality> newsList) {
		_inflater = LayoutInflater.from(context);
		_newsList = newsList;
	}

	/**
	 * Get Item function
	 */
	@Override
	public Object getItem(int position) {
		return _newsList.get(position);
	}
	
	/**
	 * Get Item Id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Get Count
	 */
	@Override
	public int getCount() {
		return _newsList.size();
	}

	/**
	 * Get View function
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View cView = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			cView = _inflater.inflate(R.layout.item_list_news, null);
			holder.newsListImage = (ImageView) cView
					.findViewById(R.id.listNewsImage);
			holder.newsListTitle = (TextView) cView
					.findViewById(R.id.listNewsTitle);
			holder.newsListDate = (TextView) cView
					.findViewById(R.id.listNewsDate);
			holder.newsListContent = (TextView) cView
					.findViewById(R.id.listNewsContent);
			cView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			cView = convertView;
		}

		String title = _newsList.get(position).getTitle();
		String message = _newsList.get(position).getMessage();
		// Jsoup.parse(...).text() drops the markup, so the length limits below count only visible
		// text.
		message = Jsoup.parse(message).text();
		String newTitle = "";
		String newMessage = "";
		// Example: a 30-character title becomes its first 25 characters plus "...", 28 in all,
		// while a 25-character title is kept whole.
		if (title.length() > 25) {
			newTitle = title.substring(0, 25);
			newTitle += "...";
		} else {
			newTitle = title;
		}
		// Same rule at 72 characters: a 100-character message shows 72 characters plus "...".
		if (message.length() > 72) {
			newMessage = message.substring(0, 72);
			newMessage += "...";
		} else {
			newMessage = message;
		}
		// A new ImageDownloader is created on every bind, including for recycled rows, so the
		// download is requested again each time a row is bound.
		ImageDownloader imageDownloader = new ImageDownloader(_newsList.get(
				position).getImage());
		imageDownloader.downloadImage();
		holder.newsListImage.setImageBitmap(imageDownloader.getImage());
		holder.newsListTitle.setText(newTitle);
		holder.newsListDate.setText(_newsList.get(position).getDate());
		holder.newsListContent.setText(newMessage);

		return cView;
	}

	/**
	 * View holder class
	 */
	private class ViewHolder {
		ImageView newsListImage;
		TextView newsListTitle;
		TextView newsListDate;
		TextView newsListContent;
	}
}
