/*
 * Runnable that calls dismiss on the builder's alert directly, not through the builder's dismiss.
 */
package com.BellaRa;

class DismissTask implements Runnable
{
	final DialogBuilder builder;
	
	DismissTask(DialogBuilder builder)
	{
		this.builder = builder;
	}

	@Override
	public void run()
	{
		builder.alert.dismiss();
	}
}
