package com.fenvevan.autoevaluacion;

import android.app.Activity;

/**
 * The screen of the "autoevaluacion" tab.
 */
public class PantallaAutoevaluacion extends Activity {
}
