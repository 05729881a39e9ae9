/*
 * Builds alert dialogs so that only one built through this class stays open at a time.
 * getAlertDialog first dismisses the dialog remembered from the last create(), then returns a
 * fresh builder. Each create() records its dialog in static state for the next getAlertDialog call
 * to close.
 */
package com.belneno.gov.ae.views;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class WiSeAlertDialog extends AlertDialog.Builder {

	private static AlertDialog mDialog;
	private static Context mContext;
	private static WiSeAlertDialog mWiSeAlertDialog;
	
	private WiSeAlertDialog(Context context){
		super(context);
	}

	private WiSeAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static WiSeAlertDialog getAlertDialog(Context context){
		mWiSeAlertDialog = initializeAlertDialog(context);
		return mWiSeAlertDialog;
	}
	
	private static WiSeAlertDialog initializeAlertDialog(Context context){
		dismissDialog();
		mContext = context;
		mWiSeAlertDialog = new WiSeAlertDialog(context);
		return mWiSeAlertDialog;
	}

	private static void dismissDialog(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public AlertDialog create() {
		// Remembering the dialog here also covers show(), because AlertDialog.Builder.show()
		// builds its dialog through create().
		mDialog = super.create();
		return mDialog;
	}



	@Override
	public AlertDialog show() {
		return super.show();
	}


}
