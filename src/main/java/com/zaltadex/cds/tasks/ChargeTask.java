/*
 * Stores a charge amount for later reading; the background step does nothing and always returns
 * null.
 */
package com.zaltadex.cds.tasks;

import android.os.AsyncTask;

public class ChargeTask extends AsyncTask<Void, Void, Object> {
	private double mChargeAmount;
	
	public ChargeTask(double chargeAmount) {
		mChargeAmount = chargeAmount;
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		return null;
	}
	
	public double getChargeAmount() {
		return mChargeAmount;
	}
}
