package com.miratix.speakportuguesefree;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.TextView;

/**
 * The app as its phrase and category buttons see it.
 */
public interface ITalkApp {
	Context getContext();
	/**
	 * Phrase buttons share this one player; destroying the activity releases it.
	 */
	MediaPlayer getMediaPlayer();
	TextView getForeignPhraseTextView();
	String getActiveCategory();
	void initButtons(String category);
}
