/*
 * Entry activity that plugs the Kyokushin hierarchy rules and the bio screen into the shared
 * MainA.
 */
package com.alsanex.kyokushin.activities;

import android.os.Bundle;

import com.alsanex.AlsanexApp;
import com.alsanex.activities.MainA;
import com.alsanex.kyokushin.util.KyokushinHierarchy;

public class Main extends MainA 
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // Both of these assignments come before super.onCreate, so MainA's startup already sees
        // them.
        hierarchyUtil = new KyokushinHierarchy();

        AlsanexApp.setBioActivity( BioActivity.class );
        super.onCreate(savedInstanceState);
    }
}
