package com.fenvevan.problemas;

import android.app.Activity;

/**
 * The screen of the "problemas" tab.
 */
public class PantallaProblemas extends Activity {
}
