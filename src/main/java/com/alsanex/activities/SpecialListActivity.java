/*
 * Shows the "All" or "Shuffle" list as a standalone menu activity, with the mode taken from the
 * intent and the sub-folders of the passed folder as candidates.
 */
package com.alsanex.activities;

import android.os.Bundle;
import android.view.View;

import java.util.Random;

/**
 * Special list ("All Videos" & "Shuffle") mode, shown as its own activity.
 */
public class SpecialListActivity extends MenuListActivity {

    View nextButton;
    View previousButton;
    boolean firstInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String tempMode = getIntent().getStringExtra(LIST_MODE);
        // This must run before `super.onCreate`, which calls `initFragmentView`, and that reads
        // `mode`; any value other than SHUFFLE means ALL.
        mode = tempMode.equals(listMode.SHUFFLE.toString()) ? listMode.SHUFFLE : listMode.ALL;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initFragmentView() {
        // Candidates and the random seed are set once, before the first folder is chosen.
        if (firstInit) {
            availableFolders = currentFolder.getSubDirs();
            generator = new Random(this.hashCode());
            firstInit = false;
        }
        setCurrentFolder();
        super.initFragmentView();
    }
}
