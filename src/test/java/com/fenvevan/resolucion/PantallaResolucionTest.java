/*
 * Fills in PantallaIntroducirEcuacion and clicks one of its buttons, then builds the activity that
 * was started with Inicio.abrirSiguiente. It then reads the worked screen's title (barrasuperior),
 * its data (textView2) and its worked text (textView3).
 */
package com.fenvevan.resolucion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvevan.Inicio;
import com.fenvevan.ajustes.Ajustes;
import com.fenvevan.ajustes.PantallaAutores;
import com.fenvevan.principal.PantallaIntroducirEcuacion;
import com.fenvevan.principal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the equation screen's buttons into the worked screen, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class PantallaResolucionTest {

	/**
	 * Ajustes keeps velocidad in a static field that outlives each test, so every test starts from
	 * 1, where the text is shown at once. Only the letter-by-letter tests change it to 0.
	 */
	@Before
	public void deUnaVez() {
		Ajustes.setvelocidad(1);
	}

	/**
	 * If the button is tangente or normal and a is empty, nothing is started, so abrirSiguiente
	 * would have no intent to open.
	 */
	private Activity resolver(String funcion, String a, int boton) throws Exception {
		Activity introducir = Robolectric.buildActivity(PantallaIntroducirEcuacion.class).setup().get();
		((EditText) introducir.findViewById(R.id.ecuacion)).setText(funcion);
		((EditText) introducir.findViewById(R.id.puntoa)).setText(a);
		introducir.findViewById(boton).performClick();
		return Inicio.abrirSiguiente();
	}

	private static String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	@Test
	public void derivada() throws Exception {
		// 3x^2 comes from x^3, and 2*1 from 2x. The data line shows the function with its sign and
		// the multiplication sign removed.
		Activity resolucion = resolver("x^3-2*x", "", R.id.derivada);
		assertEquals(resolucion.getString(R.string.calderivada), texto(resolucion, R.id.barrasuperior));
		assertEquals("\n\t" + resolucion.getString(R.string.funcion) + " x^3-2x", texto(resolucion, R.id.textView2));
		assertEquals(resolucion.getString(R.string.derivar2) + " 3x^2-2*1 = 3x^2-2", texto(resolucion, R.id.textView3));
	}

	@Test
	public void tangente() throws Exception {
		// f(2) = 8-4 = 4 and f'(2) = 12-2 = 10, so y = 10x-10·2+4 = 10x-16.
		Activity resolucion = resolver("x^3-2*x", "2", R.id.tangente);
		assertEquals(resolucion.getString(R.string.caltangente), texto(resolucion, R.id.barrasuperior));
		assertEquals("\n\t" + resolucion.getString(R.string.funcion) + " x^3-2x\n\ta = 2", texto(resolucion, R.id.textView2));
		assertTrue(texto(resolucion, R.id.textView3).endsWith("f'(a) = f'(2) = 10" + resolucion.getString(R.string.tangente2)
				+ "y = 10x-10\u00b72+4 \u21d2\n\ty = 10x-16"));
	}

	@Test
	public void normal() throws Exception {
		// The slope is -1/10, so y = -x/10+2/10+4. Since 2/10+4 = 42/10, this gives -x/10+21/5.
		Activity resolucion = resolver("x^3-2*x", "2", R.id.normal);
		assertEquals(resolucion.getString(R.string.calnormal), texto(resolucion, R.id.barrasuperior));
		assertTrue(texto(resolucion, R.id.textView3).endsWith(resolucion.getString(R.string.normal2)
				+ "y = -x/10+2/10+4 \u21d2\n\ty = -x/10+21/5"));
	}

	@Test
	public void laTangenteNoExisteSiFDeANoExiste() throws Exception {
		// 1/x has no value at 0, so the text stops at f(a) with tangente1error.
		Activity resolucion = resolver("1/x", "0", R.id.tangente);
		assertTrue(texto(resolucion, R.id.textView3).endsWith("f(a) = f(0) " + resolucion.getString(R.string.noexiste)
				+ resolucion.getString(R.string.tangente1error)));
	}

	@Test
	public void sinFuncionOSinPuntoNoSeResuelve() throws Exception {
		// The first click has no function. The next two have a function but an empty a. assertNull
		// proves that none of the three clicks started an activity.
		Activity introducir = Robolectric.buildActivity(PantallaIntroducirEcuacion.class).setup().get();
		introducir.findViewById(R.id.derivada).performClick();
		((EditText) introducir.findViewById(R.id.ecuacion)).setText("x^2");
		introducir.findViewById(R.id.tangente).performClick();
		introducir.findViewById(R.id.normal).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void letraALetraTerminaConElMismoTexto() throws Exception {
		// With the same input at both speeds, the letter-by-letter screen starts empty.
		// esperarEscritura lets the timer run until the text stops growing for 600 ms. After that,
		// both screens must show the same text.
		Activity deUnaVez = resolver("x^2", "", R.id.derivada);
		Ajustes.setvelocidad(0);
		Activity letraALetra = resolver("x^2", "", R.id.derivada);
		assertEquals("", texto(letraALetra, R.id.textView3));
		Inicio.esperarEscritura(letraALetra);
		assertEquals(texto(deUnaVez, R.id.textView2), texto(letraALetra, R.id.textView2));
		assertEquals(texto(deUnaVez, R.id.textView3), texto(letraALetra, R.id.textView3));
	}

	/**
	 * After 250 ms some text has been written. Pressing back must finish the screen. A further 300
	 * ms of queued work must not add any text, which shows the timer was stopped.
	 */
	@Test
	public void atrasDetieneLaEscrituraYCierra() throws Exception {
		Ajustes.setvelocidad(0);
		Activity resolucion = resolver("x^2", "", R.id.derivada);
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idle();
		resolucion.findViewById(R.id.back).performClick();
		String escrito = texto(resolucion, R.id.textView2);
		assertTrue(resolucion.isFinishing());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(escrito, texto(resolucion, R.id.textView2));
	}

	/**
	 * velocidad starts at 1, so the box starts unchecked. The first click checks it and sets 0,
	 * and the second sets a nonzero value again.
	 */
	@Test
	public void ajustesAbreLosAutoresDondeSeEligeLaVelocidad() throws Exception {
		resolver("x^2", "", R.id.derivada).findViewById(R.id.preferences).performClick();
		Activity autores = Inicio.abrirSiguiente();
		assertEquals(PantallaAutores.class, autores.getClass());
		CheckBox pasoapaso = autores.findViewById(R.id.pasoapaso);
		pasoapaso.performClick();
		assertEquals(0, Ajustes.getvelocidad());
		pasoapaso.performClick();
		assertTrue(Ajustes.getvelocidad() != 0);
	}
}
