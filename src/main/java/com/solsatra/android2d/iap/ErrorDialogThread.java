/*
 * Builds a two-button message dialog from localized strings on the s_dialog2 layout into
 * IAPLib.instance.dialog, without showing it. Accept sends the current item's request again with a
 * virtual amount of 0. The back button and the Back key cancel the dialog.
 */
package com.solsatra.android2d.iap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.utils.SUtils;

final class ErrorDialogThread extends Thread
{
	final BillingInfo billing;
	
	ErrorDialogThread(final BillingInfo billing)
	{
		this.billing = billing;
	}
	
	@Override
	public void run()
	{
		String error = SUtils.getLocalizedString( R.string.msg );
		String ok_btn =  SUtils.getLocalizedString( R.string.accept );
		String cancel_btn = SUtils.getLocalizedString( R.string.back );

		if ( IAPLib.instance.language != null ) {
			// The "|" characters are removed only when the language is "th", compared without
			// case.
			if (IAPLib.instance.language.equalsIgnoreCase("th")) {
				error = error.replace("|", "");
			}
		}

		int orientation = SUtils.getContext().getResources().getConfiguration().orientation;
		// The message limit is 10 lines in portrait and 7 otherwise.
		int lines = orientation == Configuration.ORIENTATION_PORTRAIT ? 10 : 7;
		
		IAPLib.instance.dialog = null;
		IAPLib.instance.dialog = new Dialog(IAPLib.instance.mainActivity);
		IAPLib.instance.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		IAPLib.instance.dialog.setContentView(R.layout.s_dialog2);
        IAPLib.instance.dialog.setCancelable(false);
        IAPLib.instance.dialog.setTitle(null);
        
        Button first_button = IAPLib.instance.dialog.findViewById(R.id.accept);
        Button second_button = IAPLib.instance.dialog.findViewById(R.id.back);
        TextView message = IAPLib.instance.dialog.findViewById(R.id.message);
        LinearLayout layout = IAPLib.instance.dialog.findViewById(R.id.genericDialog);
        LinearLayout buttons = IAPLib.instance.dialog.findViewById(R.id.buttons);
        
        // Set desired layout dimensions
        int width = ((WindowManager)SUtils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams param = layout.getLayoutParams();
        // Only landscape screens wider than 700 are narrowed, to 70 percent; at width 1280 the
        // dialog gets 896.
        if ( ( width > 700 ) && ( SUtils.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) )
        	param.width = 70 * width / 100;
    	
    	message.setMaxLines(lines);
    	message.setTextSize( 16 );
    	message.setMovementMethod(android.text.method.ScrollingMovementMethod.getInstance());
    	message.setText(error);
        
        first_button.setText(ok_btn);
        second_button.setText(cancel_btn);
		
		first_button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				// The request uses IAPLib.instance.packageId and packageType.
				IAPLib.SendRequestExec(IAPLib.instance.packageId, IAPLib.instance.packageType, 0);
			}
		});
		
		second_button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				IAPLib.instance.dialog.cancel();
			}
		});
		
		IAPLib.instance.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
		    {
		        // With setCancelable(false) Back would not dismiss the dialog, so it is cancelled
		        // here and true stops the key going further.
		        if (keyCode == KeyEvent.KEYCODE_BACK)
		        {
		        	IAPLib.instance.dialog.cancel();
		        	return true;
		        }
		        return false;
		    }
		});
	}
}
