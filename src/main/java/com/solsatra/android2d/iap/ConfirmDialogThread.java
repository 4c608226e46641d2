/*
 * Confirmation texts are taken from the current item's BillingInfo. They are replaced by localized
 * strings when IAPLib.isCCBilling holds and by WP texts when useWPIAP is set. If any of message,
 * accept or cancel text is null, no dialog is built and the request is sent at once with a virtual
 * amount of 0. Otherwise the layout id decides price views, the billing radio buttons, width, line
 * limits and whether a more-info button is wired. Accept goes to ConfirmClickListener, back and
 * the Back key cancel, and more-info goes to TermsClickListener.
 */
package com.solsatra.android2d.iap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.utils.ItemInfo;
import com.solsatra.android2d.iap.utils.SUtils;

/**
 * Builds the purchase confirmation dialog into IAPLib.instance.dialog and wires its buttons. run()
 * never calls show(). The item is read from IAPLib.instance.packageType and packageId; packIndex
 * and packageType only choose the billing type.
 */
final class ConfirmDialogThread extends Thread
{
	final int packIndex;
	final String packageType;
	final long virtualAmount;
	
	ConfirmDialogThread(final int packIndex, final String packageType, final long virtualAmount)
	{
		this.packIndex = packIndex;
		this.packageType = packageType;
		this.virtualAmount = virtualAmount;
	}
	
	@Override
	public void run()
	{
		final ItemInfo info = IAPLib.instance.serverInfo.getShopProfile().getItemsByType(IAPLib.instance.packageType.toLowerCase()).get(IAPLib.instance.packageId);
		final BillingInfo billing = info.getBilling();
		String text = billing.getConfirmText();
		String ok_btn = billing.getOkText();
		String cancel_btn = billing.getCancelText();
	
		String title = IAPLib.instance.serverInfo.getShopProfile().getMoreInfoText();
		
		// isPayPal holds the isCCBilling result and later decides both the radio layout and
		// ConfirmClickListener's useRadio flag.
		final boolean isPayPal =  IAPLib.isCCBilling(IAPLib.GetBillingType(packIndex, packageType));
		
		final String stdBilling = SUtils.getStringRS( R.string.std_billing );
		if (isPayPal)
		{
			text = SUtils.getLocalizedString(R.string.paypal_message);
			ok_btn = SUtils.getLocalizedString(R.string.confirm);
			cancel_btn = SUtils.getLocalizedString(R.string.cancel);
		}

		String wp_title = ""; 
		String wp_message = "";
		// The WP block comes after the isPayPal override, so with both set the WP button texts
		// win.
		if ( IAPLib.useWPIAP )
		{
			// Get the wp title and message 
			wp_message = billing.getWpMessage();
			wp_title = billing.getWpTitle();
			// Get the wp buttons: confirm and cancel 
			ok_btn = billing.getWpOkText();
			cancel_btn = billing.getWpCancelText();
		}
	
		// Cleared before the null check, so an early return leaves IAPLib.instance.dialog null.
		IAPLib.instance.dialog = null;
		if (text == null || ok_btn == null || cancel_btn == null)
		{
			IAPLib.SendRequestExec(IAPLib.instance.packageId, IAPLib.instance.packageType, 0);
			return;
		}
		// Removes every "|" and turns the two characters backslash and n into real line
		// separators.
		text = text.replace("|", "");
		text = text.replace("\\n", System.getProperty("line.separator"));
		
		int layoutID = IAPLib.getOSConfirmationLayout(info);

		int orientation = SUtils.getContext().getResources().getConfiguration().orientation;		
		// The message limit is 10 lines in portrait and 7 otherwise.
		int lines = orientation == Configuration.ORIENTATION_PORTRAIT ? 10 : 7;
		
		IAPLib.instance.dialog = new Dialog(IAPLib.instance.mainActivity);
		IAPLib.instance.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        IAPLib.instance.dialog.setContentView(layoutID);
        
        if((layoutID == R.layout.s_dialog_with_price) || (layoutID == R.layout.s_dialog_with_price2) )
        {
        	//Getting the views
            TextView message = IAPLib.instance.dialog.findViewById(2131427348);
            message.setMaxLines(lines);
            message.setTextSize( 16 );
            message.setMovementMethod(android.text.method.ScrollingMovementMethod.getInstance());
            final String priceDetails = billing.getPriceDetails();
    		text = billing.getPriceMessage();
            message.setText(priceDetails);   
        }
        else if(isPayPal)
        {
        	// Swaps in the radio layout. layoutID is reassigned below so the width, line-limit and
        	// more-info checks use this layout.
        	IAPLib.instance.dialog.setContentView(R.layout.s_dialog_sb);
        	RadioGroup radioGroup = IAPLib.instance.dialog.findViewById(R.id.paymentRadioGroup);
        	RadioButton defaultButton = IAPLib.instance.dialog.findViewById(R.id.stdRadioButton);
        	RadioButton payPalButton = IAPLib.instance.dialog.findViewById(R.id.paypalRadioButton);
        	RadioButton amazonButton = IAPLib.instance.dialog.findViewById(R.id.amazonRadioButton);
        	
        	// In a RadioGroup, checking a button unchecks the one checked before, so the last
        	// available option wins. With all three available, standard ends checked; with only
        	// PayPal and Amazon, Amazon does.
        	if(info.hasBilling(SUtils.getStringRS(R.string.paypal_billing)))	
        	{
        		payPalButton.setText("PayPal");
        		payPalButton.setChecked(true);
        	}
        	else
        	payPalButton.setVisibility(View.GONE);
        	if(info.hasBilling(SUtils.getStringRS(R.string.amazon_billing)))
			{
				amazonButton.setText("Amazon");
        		amazonButton.setChecked(true);
        }
        	else
        	amazonButton.setVisibility(View.GONE);
        	
        	if(info.hasBilling(stdBilling))
        	{
        		defaultButton.setText(SUtils.getLocalizedString(R.string.payment_method_dialog));
        	defaultButton.setChecked(true);
        	}
        	else
        		defaultButton.setVisibility(View.GONE);
        	
        	layoutID = R.layout.s_dialog_sb;
        }
        

        IAPLib.instance.dialog.setCancelable(false);
        IAPLib.instance.dialog.setTitle(null);
        
        Button ok_button = IAPLib.instance.dialog.findViewById(R.id.accept);
        Button back_button = IAPLib.instance.dialog.findViewById(R.id.back);
        ok_button.setTextSize( 16 );
        back_button.setTextSize( 16 );
        TextView message = IAPLib.instance.dialog.findViewById(R.id.message);
        LinearLayout layout = IAPLib.instance.dialog.findViewById(R.id.genericDialog);
        
        // Set desired layout dimensions
        int width = ((WindowManager)SUtils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams param = layout.getLayoutParams();
        // The else pairs with the inner if. At width 1280 in landscape, the three listed layouts
        // get 1152 and others 896; narrower or portrait screens keep the layout's own width.
        if ( ( width > 700 ) && ( SUtils.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) )
        	if ((layoutID == R.layout.s_dialog_multiple_price) || (layoutID == R.layout.s_dialog) || (layoutID == R.layout.s_dialog_with_price2) )
        		param.width = 90 * width / 100;
        	else
        		param.width = 70 * width / 100;
        
        if(!isPayPal)
        {
        	final String isSilent = info.getSilentFlag();
        	// For a silent pack outside the price layouts, a non-empty silent confirm text
        	// replaces the message, with "|" removed but backslash-n left as it is.
        	if(isSilent!=null&&!isSilent.equals("0")&&layoutID!=R.layout.s_dialog_with_price2&&layoutID!=R.layout.s_dialog_with_price)
        	{
        		final String tempText = billing.getSilentConfirmText();
        		if(!TextUtils.isEmpty(tempText))
        		{
        			text = tempText.replace("|", "");
        		}
        	}
        }
        
        // These three layouts cap the message at 5 lines; others use the 10 or 7 chosen from
        // orientation.
        if ((layoutID == R.layout.s_dialog_with_price2) || (layoutID == R.layout.s_dialog) || (layoutID == R.layout.s_dialog_multiple_price))
    	    message.setMaxLines(5);
    	else
    	    message.setMaxLines(lines);
    	message.setTextSize( 16 );
    	message.setMovementMethod(android.text.method.ScrollingMovementMethod.getInstance());
    	message.setText(text);
        
        ok_button.setText(ok_btn);
        back_button.setText(cancel_btn);
        
    	// Fill the screen content for WP dialog 
		if ( IAPLib.useWPIAP )
		{
			IAPLib.setTextForConfirmationScreenWP8( wp_title, wp_message );
		}
		
		// The listener is handed this thread so it can read virtualAmount when the user accepts.
		ok_button.setOnClickListener(new ConfirmClickListener(this, isPayPal));
		
		back_button.setOnClickListener(new View.OnClickListener() 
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
		        // here and the key consumed; other keys return false.
		        if (keyCode == KeyEvent.KEYCODE_BACK)
		        {
		        	IAPLib.instance.dialog.cancel();
		        	return true;
		        }
		        return false;
		    }
		});
		
		// Only these layouts are wired for a more-info button. The title comes from the shop's
		// more-info text, or from the silent title when the pack is silent and that text is
		// non-empty.
		if ((layoutID == R.layout.s_dialog_multiple_price) || (layoutID == R.layout.s_dialog) || (layoutID == R.layout.s_dialog_with_price2))
		{
			Button terms_button = IAPLib.instance.dialog.findViewById(R.id.moreinfo);
			String isSilentPack = info.getSilentFlag();
			
			String silentTitle = null;
			if (isSilentPack != null && !isSilentPack.equals("0"))
				silentTitle = IAPLib.instance.serverInfo.getShopProfile().getSilentMoreInfoText();
			if (!TextUtils.isEmpty(silentTitle))
				title = silentTitle;
			
			title = title.replace("|", "");
			terms_button.setTextSize( 16 );
			terms_button.setText(title);
			// Reset on each build so the first tap in this dialog opens the terms.
			IAPLib.termsDialogShown = false;
			terms_button.setOnClickListener(new TermsClickListener(ConfirmDialogThread.this));  
		}
	}
}
