/*
 * Shows the biography layout with the shared UI state applied, and closes the screen when the
 * close button is pressed.
 */
package com.alsanex.kyokushin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alsanex.kyokushin.R;
import com.alsanex.util.UIUtil;

public class BioActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The UI state is applied before setContentView, so it is in place before the layout is
        // shown.
        UIUtil.setActivityUIState(this);
        setContentView(R.layout.biography);
        
        
        findViewById(R.id.close_bio).setOnClickListener(new View.OnClickListener() 
        {
            @Override public void onClick(View view) 
            {
                finish();
            }
        });
    }
}
