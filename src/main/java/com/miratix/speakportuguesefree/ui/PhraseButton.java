/*
 * Builds one phrase button that plays an audio asset through the app's single shared MediaPlayer
 * and then shows the foreign phrase. The player and text view are taken from the app once in the
 * constructor. Each click stops and resets that shared player, so starting one phrase cuts off any
 * other phrase still playing.
 */
package com.miratix.speakportuguesefree.ui;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miratix.speakportuguesefree.ITalkApp;
import com.miratix.speakportuguesefree.R;

import java.io.IOException;

/**
 * When this button is clicked, the corresponding phrase audio file is played.
 */
public class PhraseButton extends Button implements View.OnClickListener {
    private static final String TAG = "PhraseButton";
	private MediaPlayer mediaPlayer; //shared player of the app, used on button click
    private TextView foreignPhraseTextView; //shows the foreign phrase on click
    private String fileName;
    private String foreignPhrase;

    public PhraseButton(ITalkApp app, String fileName, String text, String foreignPhrase) {
    	super(app.getContext());
    	
    	this.mediaPlayer = app.getMediaPlayer();
    	this.foreignPhraseTextView = app.getForeignPhraseTextView();
    	
    	this.fileName = fileName;
    	this.foreignPhrase = foreignPhrase;
    	setText(text);
    	setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
    	setBackgroundResource(R.drawable.phrase_button);
    	setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	setTextColor(Color.BLACK);
    	setOnClickListener(this);
    }

    public void onClick(View view) {
    	try {
			// The player must be back in the idle state before setDataSource, so it is stopped if
			// playing and always reset, which also clears any error state left by a failed click.
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset(); //enable restart, sets to 'idle' state
			AssetManager assets = view.getContext().getAssets();
			AssetFileDescriptor descriptor = assets.openFd(fileName);
			// The offset and length select this asset's bytes inside the packaged file that the
			// descriptor refers to.
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close(); //the player keeps its own copy of the file descriptor
			// prepare blocks until the audio is ready; the text is updated only after start, so a
			// failed load leaves the previous foreign phrase shown.
			mediaPlayer.prepare();
			mediaPlayer.start();
			foreignPhraseTextView.setText(foreignPhrase);
		} catch(IOException e) {
			Log.d(TAG, "IOException: " + e.getMessage());
		} catch(IllegalStateException e) {
			Log.d(TAG, "IllegalStateException: " + e.getMessage());
		} catch(IllegalArgumentException e) {
			Log.d(TAG, "IllegalArgumentException: " + e.getMessage());
		}
    }
}
