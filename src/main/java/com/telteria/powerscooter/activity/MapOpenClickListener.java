/*
 * Opens the map screen from the main screen. It picks MapActivity when the locale's country is CN
 * and MapEnActivity otherwise.
 */
package com.telteria.powerscooter.activity;

import android.content.Intent;
import android.view.View;

class MapOpenClickListener implements View.OnClickListener {
    final MainActivity activity;

    MapOpenClickListener(MainActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View view) {
        activity.transitionType = 2;
        Intent mapIntent;
        // The country check is an exact, case-sensitive match, so only the CN region selects
        // MapActivity.
        if (activity.getResources().getConfiguration().locale.getCountry().equals("CN")) {
            mapIntent = new Intent(activity, MapActivity.class);
        } else {
            mapIntent = new Intent(activity, MapEnActivity.class);
        }
        activity.startActivity(mapIntent);
    }
}
