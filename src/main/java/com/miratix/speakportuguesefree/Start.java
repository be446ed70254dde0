/*
 * Shows the launch screen with three buttons: one opens the full version's store page, one starts
 * the free phrase activity, and one opens a promotion. The promotion starts with text and a URI
 * from resources. Each time the screen resumes, a background task downloads a replacement text
 * line and icon from a promo server, then applies them on the UI thread and makes the promo button
 * visible. The click handler reads promoUri, so a promo click uses the URI left by the last
 * finished download, or the default.
 */
package com.miratix.speakportuguesefree;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class Start extends Activity implements View.OnClickListener {
	private static final String DEBUG_TAG = "Start";
	private Button getFull, tryFree, promo;
	private Resources r;
	private Spanned promoText;
	private String promoUri;
	
	/**
	 * Stays null unless the icon download succeeds; a null icon leaves the promo button without a
	 * top image.
	 */
	private Drawable promoIcon = null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set View to start.xml
        setContentView(R.layout.start);
        
        r = getResources();
        
        // Get references to the views
        getFull = (Button)findViewById(R.id.getFull);
        tryFree = (Button)findViewById(R.id.tryFree);
		promo = (Button)findViewById(R.id.promo);

        //default promo text and uri
	    promoText = Html.fromHtml(r.getString(R.string.promo));
        promoUri = r.getString(R.string.headerUri);
        
        //Add an OnClickListener
        getFull.setOnClickListener(this);
        tryFree.setOnClickListener(this);
        promo.setOnClickListener(this);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning to this screen fetches the promo again; the promo
		// button is shown only after a fetch attempt ends, whether it worked or not.
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				//get text and uri from server
				URL url;
				// Both files are resolved against this base, so it must end with a slash; the
				// promo.url system property overrides the built-in default.
				String promoBase = System.getProperty("promo.url", "https://promo.example/in-app-promo/");
				try {
					url = new URL(promoBase + "start.txt");
			        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			        String headerPage;
			        try {
			        	// Only the first line is used, expected as text|uri; for example "Hello|x"
			        	// gives two tokens, text Hello and URI x.
			        	headerPage = in.readLine();
			        } finally {
			        	in.close();
			        }
			        
			        //set text and uri
			        StringTokenizer st = new StringTokenizer(headerPage == null ? "" : headerPage, "|");
			        // A missing line, or one without both a text and a uri, is skipped, so the defaults stay.
			        if (st.countTokens() > 1) {
				        promoText = Html.fromHtml(st.nextToken());
				        promoUri = st.nextToken();
			        }
			        
			        //get icon
			        url = new URL(promoBase + "icon.png");
			        // The icon is fetched only if the text step threw nothing; an IOException
			        // there skips it, while text already parsed stays applied.
			        InputStream iconStream = url.openStream();
			        promoIcon = Drawable.createFromStream(iconStream, "src");
			        iconStream.close();
				} catch(MalformedURLException e) {
					Log.e(DEBUG_TAG, "MalformedURLException: " + e.getMessage());
				} catch(IOException e) {
					Log.e(DEBUG_TAG, "IOException: " + e.getMessage());
				}
				
				return null;
			}
			
			protected void onPostExecute(Void result) {
				// after the network activity:
				promo.setText(promoText);
				Log.d(DEBUG_TAG, "promo icon null? " + (promoIcon == null));
				promo.setCompoundDrawablesWithIntrinsicBounds(null, promoIcon, null, null);
				promo.setVisibility(View.VISIBLE);
			}
		}.execute();
	}

	public void onClick(View v) {
		// Views are matched by identity against the three stored buttons; any other view is
		// ignored.
		if(v == getFull) {
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                r.getString(R.string.fullVersionUri))));
        } else if(v == tryFree) {
        	startActivity(new Intent(Start.this, SpeakPortugueseFree.class));
        } else if(v == promo) {
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promoUri)));
        }
	}
}
