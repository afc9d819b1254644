/*
 * ProgressDialog subclass whose static factory builds a non-cancelable, indeterminate spinner with
 * the app's progress_dialog drawable and a given message. Its constructor is package-private, so
 * code outside this package gets instances only through the factory. addButton attaches a labelled
 * button through ProgressDialog.setButton.
 */
package com.obbedor.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obbedor.R;

public class GenericProgressDialog extends ProgressDialog{
	
	
	boolean mHasCancelButton = false;
	
	
	
	GenericProgressDialog(Context context){
		super(context);
	}

	
	
	public static GenericProgressDialog createProgressDialog(Context inContext, final String inMessage){
		
		final GenericProgressDialog dialog = new GenericProgressDialog(inContext);
		
		dialog.setMessage(inMessage);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setIndeterminateDrawable(inContext.getResources().getDrawable(R.drawable.progress_dialog));
	
		
		
		
		return dialog;
		
	}
	

	public void addButton(final String inButtonText, final DialogInterface.OnClickListener inOnClickListener){
		
		setButton(inButtonText, inOnClickListener);
		
	}
	
	
	
	
}
