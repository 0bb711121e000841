package com.renrolia.mobbsign.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Utility class extending ImageView to be used in MobbSign GUI
 */
public class SignatureImageView extends ImageView {

	/**
	 * Constructor of the view
	 * @param context context in which the view is created
	 */
	public SignatureImageView(Context context) {
		// Adds no behavior beyond ImageView; it gives the GUI its own view type.
		super(context);
	}

}
