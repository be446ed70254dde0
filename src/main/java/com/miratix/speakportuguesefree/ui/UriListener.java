package com.miratix.speakportuguesefree.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens its uri (ACTION_VIEW) when the view it listens to is clicked.
 */
public class UriListener implements View.OnClickListener {
	private Context context;
	private String uri;

	public UriListener(Context context, String uri) {
		this.context = context;
		this.uri = uri;
	}

	public void onClick(View v) {
		// startActivity throws ActivityNotFoundException when no installed app can view the uri,
		// and nothing here catches it.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}
