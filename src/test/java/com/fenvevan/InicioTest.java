/*
 * Starts the app through Inicio.abrirLanzador, the way Android picks the MAIN/LAUNCHER activity
 * from the manifest, and checks that the screen it opens is PantallaTeoria, showing its first tab
 * and not closing.
 */
package com.fenvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TabHost;

import com.fenvevan.principal.R;
import com.fenvevan.teoria.PantallaTeoria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void elLanzadorAbreLaTeoriaEnLaPrimeraPestana() throws Exception {
		Activity pantalla = Inicio.abrirLanzador();
		assertEquals(PantallaTeoria.class, pantalla.getClass());
		TabHost tabs = pantalla.findViewById(R.id.tabhost);
		assertEquals(0, tabs.getCurrentTab());
		assertFalse(pantalla.isFinishing());
	}
}
