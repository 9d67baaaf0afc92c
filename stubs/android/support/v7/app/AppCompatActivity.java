// Stand-in for the support library v7's AppCompatActivity, which no registry here serves:
// a plain Activity, which is all that LoadingActivity uses of it.
package android.support.v7.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the real support class.
 */
public class AppCompatActivity extends Activity {
}
