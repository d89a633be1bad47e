package com.BellaRa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the dialog that Dialog shows: a coloured title and two buttons whose handlers are
 * View.OnClickListeners (a button without a handler just closes the dialog).
 */
public class DialogBuilder
{
	final Context context;
	AlertDialog alert;
	String title;
	int titleColor;
	String positive;
	View.OnClickListener positiveListener;
	String negative;
	View.OnClickListener negativeListener;

	public DialogBuilder(Context context)
	{
		this.context = context;
	}

	public DialogBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public DialogBuilder setTitleColor(int color)
	{
		titleColor = color;
		return this;
	}

	public DialogBuilder setPositive(String text, View.OnClickListener listener)
	{
		positive = text;
		positiveListener = listener;
		return this;
	}

	public DialogBuilder setNegative(String text, View.OnClickListener listener)
	{
		negative = text;
		negativeListener = listener;
		return this;
	}

	public DialogBuilder create()
	{
		TextView titleView = new TextView(context);
		int padding = (int)(16 * context.getResources().getDisplayMetrics().density);
		titleView.setPadding(padding, padding, padding, 0);
		titleView.setTextSize(20);
		titleView.setText(title);
		titleView.setTextColor(titleColor);
		alert = new AlertDialog.Builder(context)
			.setCustomTitle(titleView)
			.setPositiveButton(positive, null)
			.setNegativeButton(negative, null)
			.create();
		return this;
	}

	public void show()
	{
		alert.show();
		// Set after show(): the buttons exist only then, and a View.OnClickListener keeps the
		// dialog open until its handler closes it.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener != null ? positiveListener : new DismissClickListener(this));
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener != null ? negativeListener : new DismissClickListener(this));
	}

	public void dismiss()
	{
		new Handler(Looper.getMainLooper()).post(new DismissTask(this));
	}
}
