/*
 * Continue writes infoRequired=false into the mypref preferences, the same file and key that
 * getInfoRequired reads. It then starts Home and finishes, so back does not return here.
 */
package com.lorvivio.ffmpegsample.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvetix.hypertimelapse.Home;
import com.belvetix.hypertimelapse.R;

/**
 * How-to screen. Continue records it as seen (so BelvetixUtils.getInfoRequired turns false) and
 * opens Home.
 */
public class InformationActiovity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before Home starts and a
                // later launch skips this screen.
                getSharedPreferences("mypref", MODE_PRIVATE).edit().putBoolean("infoRequired", false).commit();
                startActivity(new Intent(InformationActiovity.this, Home.class));
                finish();
            }
        });
    }
}
