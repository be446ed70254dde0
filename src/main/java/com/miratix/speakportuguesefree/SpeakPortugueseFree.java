package com.miratix.speakportuguesefree;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miratix.speakportuguesefree.ui.ButtonRow;
import com.miratix.speakportuguesefree.ui.CategoryButton;
import com.miratix.speakportuguesefree.ui.PhraseButton;
import com.miratix.speakportuguesefree.ui.UriListener;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * SpeakPortugueseFree
 * 
 * Shows phrase buttons grouped by category; a click on a phrase button plays the
 * spoken foreign phrase. An ad banner is loaded, using the user's location if available.
 */
public class SpeakPortugueseFree extends Activity implements ITalkApp {
	/**
	 * Changing this changes how many phrase buttons share a row; each row splits its width evenly
	 * because PhraseButton uses layout weight 1.
	 */
	private static final int PHRASES_COLUMNS = 3; //number of phrase buttons that appear in a row
	private String [] categories = null;
	private String activeCategory = null; //category whose phrase buttons are currently shown
	private MediaPlayer mediaPlayer = null;
	private TextView foreignPhraseTextView = null;
	private LinearLayout phrasesViewGroup = null;
	private LinearLayout categoriesViewGroup = null;
	private LocationListener locationListener = null; //waits for the location of the ad request
	
	public Context getContext() {
		return this;
	}
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	
	public TextView getForeignPhraseTextView() {
		return foreignPhraseTextView;
	}
	
	public String getActiveCategory() {
		return activeCategory;
	}
	
	public void setActiveCategory(String activeCategory) {
		this.activeCategory = activeCategory;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.main);
    	
        //set volume keys to music stream (media)
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
        // categories[0] is used as the first active category in onCreate, so this array must have
        // at least one entry.
        categories = getResources().getStringArray(R.array.categories);
        
        //create views
        foreignPhraseTextView = (TextView)findViewById(R.id.foreignPhraseTextView);
        
        // The player must exist before initButtons, because each PhraseButton takes the player
        // from getMediaPlayer() when it is built.
        initMediaPlayer();
        initButtons(categories[0]);
        initAd();
    }
	
	/**
	 * Get the phrases available for the selected category and fill a LinearLayout (ViewGroup) with an arbitrary number of buttons.
	 * Each button has a listener so that on click the corresponding phrase is played.
	 * Additionally add category buttons to switch between categories and a fullVersionLink.
     */
	public void initButtons(String category) {
		setActiveCategory(category);
		initPhraseButtons();
		initCategoryButtons();
	}
	
	private void initMediaPlayer() {
		try {
			mediaPlayer = new MediaPlayer();
			if(mediaPlayer == null) throw new RuntimeException("mediaplayer is null");
		} catch(RuntimeException e) { Log.d("ITalkApp", "RuntimeException: " + e.getMessage()); }
	}
	
	private void initPhraseButtons() {
		assert categories != null;
		
		assert activeCategory != null;
		
    	if(phrasesViewGroup == null)
    		phrasesViewGroup = (LinearLayout)findViewById(R.id.phrasesViewGroup);
		// Switching category rebuilds everything, so the old rows are removed before the new ones
		// are added.
		if(phrasesViewGroup.getChildCount() > 0)
    		phrasesViewGroup.removeAllViews();
		
		String[] phrases = null;
		try {
			// Each category is an asset folder with the same name; every file in it is one phrase.
			phrases = getAssets().list(activeCategory);
			// When this throws, phrases stays null and the loop below dereferences it, so every
			// category needs at least one asset file.
			if(phrases == null || phrases.length == 0) throw new RuntimeException("no phrases found for category: " + activeCategory);
		} catch(IOException e) {
			Log.d("ITalkApp", "IOException: " + e.getMessage());
		} catch(RuntimeException e) {
			Log.d("ITalkApp", "RuntimeException: " + e.getMessage());
		}
		    
		Map<String, Button> buttonMap = new HashMap<String,Button>();
	    for(String phraseFile: phrases) { //loop over phrase file of this category
	    	String fileName = activeCategory + "/" + phraseFile;
	    	// Drops the last four characters, e.g. "hello.mp3" gives "hello", which must match a
	    	// string-array resource name.
	    	String phraseKey = phraseFile.substring(0, phraseFile.length() - 4); //cut the file extension; corresponding array key in resources
	    	// getIdentifier returns 0 when no array has this name, and getStringArray(0) then
	    	// throws.
	    	int id = getResources().getIdentifier(phraseKey, "array", getPackageName());
	    	// The array needs at least two items: the display phrase at index 0 and the foreign
	    	// phrase at index 1.
	    	String [] phraseValues = getResources().getStringArray(id); //[phrase, foreignPhrase]
	    	String phrase = phraseValues[0];
	    	String foreignPhrase = phraseValues[1];
	    	final Button phraseButton = new PhraseButton(this, fileName, phrase, foreignPhrase);
	    	// Keyed by display phrase, so two files with the same phrase text leave only the last
	    	// button.
	    	buttonMap.put(phrase, phraseButton);
	    }
	    
	    //numbers are sorted numerically, all other categories alphabetically
	    ArrayList<String> sortedPhrases = new ArrayList<String>(buttonMap.keySet());
	    Collections.sort(sortedPhrases, new Comparator<String>() {
	        public int compare(String s1, String s2) {
	        	// In "numbers", every display phrase must parse as an integer, or sorting throws
	        	// NumberFormatException; e.g. "10" sorts after "9".
	        	return activeCategory.equals("numbers") ? Integer.valueOf(s1).compareTo(Integer.valueOf(s2)) : s1.compareTo(s2);
	        }
	    });
	    
		//Add buttons dynamically to LinearLayout, PHRASES_COLUMNS per row
	    ButtonRow row = new ButtonRow(this);
    	for(int i = 0; i < sortedPhrases.size(); i++) {
    		// A row is added only once it is full, so with 7 phrases and 3 columns you get rows of
    		// 3, 3 and 1.
    		if(i != 0 && i % PHRASES_COLUMNS == 0) {
    			phrasesViewGroup.addView(row);
    			row = new ButtonRow(this);
    		}
    		Button phraseButton = buttonMap.get(sortedPhrases.get(i));
    		row.addView(phraseButton);
    	}
    	//add the last row only if it contains buttons
    	if(row.getChildCount() > 0)
    		phrasesViewGroup.addView(row);
	}
	
	private void initCategoryButtons() {
		assert categories != null && categories.length > 0;
		
		assert activeCategory != null;
		    
    	if(categoriesViewGroup == null)
    		categoriesViewGroup = (LinearLayout)findViewById(R.id.categoriesViewGroup);
    	if(categoriesViewGroup.getChildCount() > 0)
    		categoriesViewGroup.removeAllViews();
    	
    	ButtonRow categoryButtonRow = new ButtonRow(this);
		// Every category gets one button, all in a single row that they share equally by weight.
		for(int i = 0; i < categories.length; i++) {
			String category = categories[i];
	    	CategoryButton categoryButton = new CategoryButton(this, category);
	    	categoryButtonRow.addView(categoryButton);
		}
		categoriesViewGroup.addView(categoryButtonRow);
		
		//add link to full version
		Button fullVersionLink = (Button)findViewById(R.id.fullVersionLink);
		// The full-version link is shown every time the category buttons are rebuilt.
		String uri = getResources().getString(R.string.fullVersionUri);
		fullVersionLink.setOnClickListener(new UriListener(this, uri));
		//make link viewgroup visible
		((LinearLayout)findViewById(R.id.fullVersionViewGroup)).setVisibility(View.VISIBLE);
	}
	
	private void initAd() {
		final LinearLayout adContainer = (LinearLayout)findViewById(R.id.adContainer);
		final LinearLayout fullVersionViewGroup = (LinearLayout)findViewById(R.id.fullVersionViewGroup);
		// Create the adView
	    String admobID = getResources().getString(R.string.admobID);
	    // AdSize.BANNER sets a fixed banner size; the id is read from resources.
	    final AdView adView = new AdView(this, AdSize.BANNER, admobID);

	    // Callback to show the full version link when no ad is received
	    adView.setAdListener(new AdListener() {
	    	@Override
	    	public void onReceiveAd(Ad ad) {}

	        @Override
	        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	        	//show "full version" link
	        	fullVersionViewGroup.setVisibility(View.VISIBLE);
	        }

	        @Override
	        public void onPresentScreen(Ad ad) {}

	        @Override
	        public void onDismissScreen(Ad ad) {}

	        @Override
	        public void onLeaveApplication(Ad ad) {}
	    });

	    // Add the adView to it
	    adContainer.addView(adView);
	    
	    // Initiate a generic request to load it with an ad
	    final AdRequest adRequest = new AdRequest();
	    // get and set geolocation
        final LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);  
        // Passing true returns only an enabled provider; null means none is enabled, so the ad
        // loads right away with no location.
        String best = locationManager.getBestProvider(criteria, true);
        if(best == null)
        	adView.loadAd(adRequest);
        else
        	locationManager.requestLocationUpdates( best, 0, 0, locationListener = new LocationListener() {
        		@Override
        		public void onLocationChanged(Location loc) {
        			locationManager.removeUpdates(this); //the first fix is enough
        			adRequest.setLocation(loc);
        			adView.loadAd(adRequest); //load ad now with given location
        		}

        		@Override
				public void onProviderDisabled(String provider) { }

				@Override
				public void onProviderEnabled(String provider) { }

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) { }
        	});
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared player. If initMediaPlayer failed, mediaPlayer is null here and this
		// throws.
		mediaPlayer.release();
		if(locationListener != null)
			((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}
}
