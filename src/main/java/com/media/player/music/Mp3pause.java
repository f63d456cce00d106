/*
 * Shows a prompt screen with two choices after setting up the MobileCore ad SDK for all ad units.
 * Tapping the Y button or the image opens a web page in a browser and closes this screen. Tapping
 * the N button shows the offer wall and closes this screen once the offer wall reports a
 * confirmation.
 */
package com.media.player.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

public class Mp3pause extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The SDK is set up before the layout and listeners, so it is ready before buttonN can ask
		// for the offer wall.
		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH",
				MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.ALL_UNITS);
		setContentView(R.layout.mp3pause);

		OnClickListener oclBtnOk = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://promo.example/landing"));

				startActivity(browserIntent);
				// Finishing right after the browser starts means pressing back from the browser
				// does not return to this screen.
				finish();
			}
		};

		Button buttonY = (Button) findViewById(R.id.buttonY);
		ImageView img = (ImageView) findViewById(R.id.imageP);
		buttonY.setOnClickListener(oclBtnOk);
		img.setOnClickListener(oclBtnOk);

		OnClickListener oclBtnOffers = new OnClickListener() {


			public void onClick(View v) {
                MobileCore.showOfferWall(Mp3pause.this, new CallbackResponse() {
                    @Override
                    public void onConfirmation(TYPE type) {
                        finish();
                    }

                });

			}
		};
		Button buttonN = (Button) findViewById(R.id.buttonN);
		
		buttonN.setOnClickListener(oclBtnOffers);

	}

}
