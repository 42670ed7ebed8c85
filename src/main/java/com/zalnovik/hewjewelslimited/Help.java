/*
 * Builds the help dialog from the game result layout. createDialog makes a fresh dialog with the
 * custom font and a close button that dismisses it, and clearDialog blanks it. showHelpPlay then
 * hides the score parts and shows the instructions image and text. The caller's dismiss listener
 * runs when the dialog closes.
 */
package com.zalnovik.hewjewelslimited;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class Help {

	public static void showHelpPlay(Context context,
			DialogInterface.OnDismissListener close) {
		// Each call creates a new dialog; clearDialog must run before the visibility changes
		// below, since it sets the name field invisible and the image gone, which those lines then
		// override.
		final Dialog dialog = createDialog(context);
		clearDialog(dialog);
		dialog.findViewById(R.id.wiki).setVisibility(View.GONE);
		dialog.findViewById(R.id.score).setVisibility(View.GONE);
		dialog.findViewById(R.id.txt_score).setVisibility(View.GONE);
		dialog.findViewById(R.id.name).setVisibility(View.GONE);
		// The image starts gone after clearDialog and is shown here with the match example.
		dialog.findViewById(R.id.image).setVisibility(View.VISIBLE);
		((ImageView)dialog.findViewById(R.id.image)).setImageResource(R.drawable.match);
		((TextView) dialog.findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		((TextView) dialog.findViewById(R.id.message))
				.setText("Exchange any two jewels to match 3 as shown. Different jewels award different points.\nTry changing phone orientation!\n-------\nCampaign mode unlocks more levels\n-------\nBlitz mode: make as much points as you can in one minute.\n-------\nTime mode: lose points with time until the bar is empty or full.\n-------\nSurival mode: make points until no more moves are available.\n");
		// The caller's listener fires on any dismissal, including the close button.
		dialog.setOnDismissListener(close);
		dialog.show();
	}

	private static void clearDialog(Dialog dialog) {
		((TextView) dialog.findViewById(R.id.score)).setText("");
		((TextView) dialog.findViewById(R.id.message)).setText("");
		((TextView) dialog.findViewById(R.id.wiki)).setText("");
		dialog.findViewById(R.id.wiki).setOnClickListener(null);
		((EditText) dialog.findViewById(R.id.name)).setText("");
		dialog.findViewById(R.id.name).setVisibility(View.INVISIBLE);
		dialog.findViewById(R.id.image).setVisibility(View.GONE);
	}
	
	private static Dialog createDialog(Context context) {
		Typeface face = Typeface.createFromAsset(
				context.getAssets(), "CHEESEBU.TTF");
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.game_result);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);

		((TextView) dialog.findViewById(R.id.message)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.txt_score)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.score)).setTypeface(face);
		((TextView) dialog.findViewById(R.id.wiki)).setTypeface(face);
		((EditText) dialog.findViewById(R.id.name)).setTypeface(face);
		((Button) dialog.findViewById(R.id.close)).setTypeface(face);

		((Button) dialog.findViewById(R.id.close))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing rather than hiding ends this dialog, so a new one is built
						// for each help request.
						dialog.dismiss();
					}
				});
		
		return dialog;
	}
}
