/*
 * Shows a titled two-button dialog as soon as it is constructed. A second Dialog, made by the
 * package-private constructor and sharing the same builder, becomes the negative button's
 * listener, so it can dismiss the dialog it belongs to.
 */
package com.BellaRa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

public class Dialog implements View.OnClickListener
{
	Dialog parent;
	Context context;
	DialogBuilder builder;
	
	public Dialog(Context context)
	{
		DialogBuilder builder = new DialogBuilder(context);
		// The positive button gets a null listener; the negative one gets a listener Dialog
		// holding this context and builder.
		builder.setTitle("Modded by SampleAuthor").setTitleColor(0xFF6200EA).setPositive("Закрыть", null).setNegative("Перейти", new Dialog(this, context, builder)).create().show();
	}
	
	// Click handler for the negative button; opens the link and closes the dialog
	Dialog(Dialog parent, Context context, DialogBuilder builder)
	{
		this.parent = parent;
		this.context = context;
		this.builder = builder;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			context.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse("https://t.me/SampleAuthor")));
		}
		catch (Exception e)
		{
			// If no activity can open the link, the exception message is shown instead, and the
			// dialog still closes below.
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		builder.dismiss();
	}
}
