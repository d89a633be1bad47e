/*
 * Click listener that closes the builder's dialog on any click, ignoring which view was clicked.
 */
package com.BellaRa;

import android.view.View;

class DismissClickListener implements View.OnClickListener
{
	final DialogBuilder builder;
	
	DismissClickListener(DialogBuilder builder)
	{
		this.builder = builder;
	}

	@Override
	public void onClick(View v)
	{
		builder.dismiss();
	}
}
