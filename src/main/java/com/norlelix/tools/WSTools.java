/*
 * Sends the app back to its login screen when the connection is lost, starting LoginActivity in a
 * new task from a context fetched at construction.
 */
package com.norlelix.tools;

import android.content.Context;
import android.content.Intent;

import com.activity.main.LoginActivity;

public class WSTools
{
	private Context _context = null;

	public WSTools ()
	{
		_context = MyCompanyFiles.getMCFContext();
	}

	/**
	 * @brief Do when we lost connection
	 **/
	public void lostConnection ()
	{
		Intent intent = new Intent (_context, LoginActivity.class);

		intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.getApplicationContext().startActivity (intent);
	}
}
