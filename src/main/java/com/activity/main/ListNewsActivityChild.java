/*
 * Shows one news item in detail: onCreate decodes the Actuality passed as JSON under "actuality"
 * by ListNewsActivity, downloads its image, then fills the image, title, date and message views.
 */
package com.activity.main;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.norlelix.ws.v1.Actuality;

public class ListNewsActivityChild extends BaseActivity{	
	ImageView _image;
	TextView _title, _date, _content;
	Actuality _actuality;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(android. R.color.transparent);
        setContentView(R.layout.activity_list_news_activity_child);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Gson gson = new Gson();
		// Requires the "actuality" string extra, which ListNewsActivity supplies when a row is
		// tapped.
		_actuality = gson.fromJson(getIntent().getExtras().getString("actuality"), Actuality.class);	
		ImageDownloader imgDownloader  = new  ImageDownloader(_actuality.getImage());
		// getImage is read further down, after this call, so the image view gets whatever the
		// downloader holds at that point.
		imgDownloader.downloadImage();
        _image = (ImageView)findViewById(R.id.listNewsImageChild);
        _title = (TextView)findViewById(R.id.listNewsTitleChild);
        _date = (TextView)findViewById(R.id.listNewsDateChild);
        _content = (TextView)findViewById(R.id.listNewsContentChild);
        _image.setImageBitmap(imgDownloader.getImage());
        _title.setText((_actuality.getTitle()));
        _date.setText(_actuality.getDate());
        // The message is parsed as HTML so its markup renders as styled text instead of showing
        // tags.
        _content.setText(Html.fromHtml(_actuality.getMessage()));    
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return true;
    } 
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        // The up arrow finishes this screen, returning to the news list.
	        case android.R.id.home:
	            this.finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
