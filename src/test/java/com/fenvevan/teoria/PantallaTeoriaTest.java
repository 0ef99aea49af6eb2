/*
 * Checks PantallaTeoria through its views: how many tabs it has, which PDF it loads for each
 * language, which screen each tab and button opens, and what back saves. The PDF is identified by
 * the view's content description, which PDFView sets to the name of the asset it opened.
 */
package com.fenvevan.teoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;

import com.fenvevan.ajustes.PantallaAutores;
import com.fenvevan.autoevaluacion.PantallaAutoevaluacion;
import com.fenvevan.principal.PantallaIntroducirEcuacion;
import com.fenvevan.principal.R;
import com.fenvevan.problemas.PantallaProblemas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PantallaTeoriaTest {

	/**
	 * Records the intents the app starts; getNextStartedActivity takes them one at a time, so each
	 * check reads the intent that its own click started.
	 */
	private final ShadowApplication aplicacion = shadowOf(RuntimeEnvironment.getApplication());

	private PantallaTeoria abrir() {
		return Robolectric.buildActivity(PantallaTeoria.class).setup().get();
	}

	/**
	 * The language qualifier picks the resources, and so the asset: DER.pdf in Spanish and
	 * DER_en.pdf in English.
	 */
	@Test
	@Config(qualifiers = "es")
	public void muestraLaTeoriaEnEspanolConCuatroPestanas() {
		PantallaTeoria teoria = abrir();
		assertEquals(4, ((TabHost) teoria.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
		assertEquals("PDF/DER.pdf", teoria.findViewById(R.id.pdfView).getContentDescription());
	}

	@Test
	@Config(qualifiers = "en")
	public void muestraLaTeoriaEnIngles() {
		assertEquals("PDF/DER_en.pdf", abrir().findViewById(R.id.pdfView).getContentDescription());
	}

	/**
	 * Tab 0 is the theory itself, so tabs 1 to 3 match pantallas[i-1]. Each pass opens a new
	 * PantallaTeoria because clicking a tab finishes the old one.
	 */
	@Test
	public void cadaPestanaAbreSuPantallaYCierraLaTeoria() {
		Class<?>[] pantallas = {PantallaIntroducirEcuacion.class, PantallaAutoevaluacion.class, PantallaProblemas.class};
		for (int i = 1; i <= 3; i++) {
			PantallaTeoria teoria = abrir();
			((TabHost) teoria.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(i).performClick();
			assertEquals(pantallas[i - 1].getName(), aplicacion.getNextStartedActivity().getComponent().getClassName());
			assertTrue(teoria.isFinishing());
		}
	}

	/**
	 * The default of -1 tells a missing value apart from the 0 that back stores under pantalla in
	 * preferenciasDeriv2.
	 */
	@Test
	public void atrasGuardaLaPantallaYCierra() {
		PantallaTeoria teoria = abrir();
		teoria.findViewById(R.id.back).performClick();
		assertEquals(0, teoria.getSharedPreferences("preferenciasDeriv2", 0).getInt("pantalla", -1));
		assertTrue(teoria.isFinishing());
	}

	@Test
	public void ajustesAbreLaPantallaDeAutores() {
		abrir().findViewById(R.id.preferences).performClick();
		assertEquals(PantallaAutores.class.getName(), aplicacion.getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Without checkActivities, any intent counts as started, so the link opens directly as
	 * ACTION_VIEW.
	 */
	@Test
	public void laWebSeAbreConUnaAplicacion() {
		abrir().findViewById(R.id.ImageButton1).performClick();
		Intent web = aplicacion.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.editorial.example"), web.getData());
	}

	/**
	 * checkActivities(true) makes a start fail when no activity resolves the intent, so the web
	 * button shows the appweb dialog. The store intent is given a ResolveInfo so that the positive
	 * button can start it. The negative button must close the dialog and start nothing.
	 */
	@Test
	public void sinAplicacionParaLaWebElDialogoOfreceLaTiendaOCerrar() {
		aplicacion.checkActivities(true);
		PantallaTeoria teoria = abrir();
		teoria.findViewById(R.id.ImageButton1).performClick();
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(teoria.getString(R.string.appweb), shadowOf(dialogo).getMessage().toString());

		Intent tienda = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/"));
		ResolveInfo navegador = new ResolveInfo();
		navegador.activityInfo = new ActivityInfo();
		navegador.activityInfo.packageName = "tienda";
		navegador.activityInfo.name = "Tienda";
		shadowOf(teoria.getPackageManager()).addResolveInfoForIntent(tienda, navegador);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tienda.getData(), aplicacion.getNextStartedActivity().getData());

		teoria.findViewById(R.id.ImageButton1).performClick();
		dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialogo.isShowing());
		assertEquals(null, aplicacion.getNextStartedActivity());
	}
}
