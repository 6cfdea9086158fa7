/*
 * Stand-in for the app's ad mediation banner: the ad service is not rebuilt here. It puts a
 * plain placeholder banner into the layout's ad slot and makes no network call.
 */
package com.galterio.beatik;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdsView {
    public static void createAdWhirl(Activity activity) {
        ViewGroup slot = (ViewGroup) activity.findViewById(R.id.mobfoxContent);
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 50));
        slot.addView(banner);
    }
}
