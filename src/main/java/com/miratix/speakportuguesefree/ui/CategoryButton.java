/*
 * Builds one category button and handles its click. The label comes from a string resource named
 * after the category key, and the button for the app's active category is disabled. A click on
 * "info" opens the Info activity; any other category writes a header into the app's phrase text
 * view and asks the app to rebuild its buttons for that category.
 */
package com.miratix.speakportuguesefree.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miratix.speakportuguesefree.ITalkApp;
import com.miratix.speakportuguesefree.Info;
import com.miratix.speakportuguesefree.R;

/**
 * This button switches to its category, or opens the info screen for the "info" category.
 */
public class CategoryButton extends Button implements View.OnClickListener {
    
	private ITalkApp app;
	private String category;
	private String displayCategory;
	private final Resources r;
	private final String categoryName;

    public CategoryButton(ITalkApp app, String category) {
    	super(app.getContext());
    	assert category != null;
    	
		this.app = app;
		this.category = category;
			
		//disable button of the currently active category
		if(app.getActiveCategory().equals(category))
			setEnabled(false);
		
		r = app.getContext().getResources();
			
    	// getIdentifier returns 0 when no string has that name, and getString then throws, so each
    	// category key needs a matching string resource.
    	this.displayCategory = r.getString(r.getIdentifier(category, "string", app.getContext().getPackageName()));
    	categoryName = r.getString(R.string.categoryName);
    	setTextColor(0xFFFFFFFF);
    	setText(displayCategory);
    	setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
    	setBackgroundResource(R.drawable.category_button);
    	setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    	setOnClickListener(this);
    }
    
    public void onClick(View view) {
    	if ( category.equals("info") )
    	{
    		Intent intent = new Intent( app.getContext(), Info.class );
    		app.getContext().startActivity(intent);
    	}
    	else {
	    	app.getForeignPhraseTextView().setText(categoryName + ": " + displayCategory);
	    	app.initButtons(category);
	    }
    }

}
