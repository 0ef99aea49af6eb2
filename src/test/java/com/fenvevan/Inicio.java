package com.fenvevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvevan.principal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, under Robolectric: the launcher activity named in the manifest.
 * It prints what the screen shows and saves a screenshot under target/. Given -Decuacion it goes on
 * as a user would: the "ecuaciones" tab, the function (and -Da), the button of -Dopcion (derivada,
 * tangente or normal), and the worked screen once it has finished writing. Not a test: it asserts
 * nothing. Run it with: mvn -q test -Dtest=Inicio -Decuacion='x^3-2*x' -Dopcion=tangente -Da=2
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

	@Test
	public void iniciar() throws Exception {
		Activity teoria = abrirLanzador();
		mostrar(teoria, "teoria");
		String ecuacion = System.getProperty("ecuacion", "");
		if (ecuacion.isEmpty())
			return;

		TabHost tabs = teoria.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		Activity introducir = abrirSiguiente();
		((EditText) introducir.findViewById(R.id.ecuacion)).setText(ecuacion);
		((EditText) introducir.findViewById(R.id.puntoa)).setText(System.getProperty("a", ""));
		mostrar(introducir, "ecuacion");

		String opcion = System.getProperty("opcion", "derivada");
		introducir.findViewById(opcion.equals("tangente") ? R.id.tangente
				: opcion.equals("normal") ? R.id.normal : R.id.derivada).performClick();
		Activity resolucion = abrirSiguiente();
		esperarEscritura(resolucion);
		mostrar(resolucion, "resolucion");
	}

	/** The activity that the manifest names MAIN/LAUNCHER, created and shown. */
	public static Activity abrirLanzador() throws Exception {
		Intent inicio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(inicio, 0).get(0);
		return Robolectric.buildActivity(Class.forName(lanzador.activityInfo.name).asSubclass(Activity.class))
				.setup().get();
	}

	/** The activity that the app started last, created and shown with its intent. */
	public static Activity abrirSiguiente() throws Exception {
		Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName())
				.asSubclass(Activity.class), siguiente).setup().get();
	}

	/** Lets the letter-by-letter timer run until textView3 has text and stops growing. */
	public static void esperarEscritura(Activity resolucion) throws InterruptedException {
		TextView resultado = resolucion.findViewById(R.id.textView3);
		int longitud = -1, quieto = 0;
		while (quieto < 600 || resultado.length() == 0) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			quieto = resultado.length() == longitud ? quieto + 50 : 0;
			longitud = resultado.length();
		}
	}

	private static void mostrar(Activity pantalla, String nombre) throws Exception {
		System.out.println("== " + pantalla.getClass().getSimpleName());
		View raiz = pantalla.getWindow().getDecorView();
		imprimir(raiz);
		Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new Canvas(imagen));
		try (FileOutputStream salida = new FileOutputStream("target/" + nombre + ".png")) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("   (target/" + nombre + ".png)");
	}

	private static void imprimir(View vista) {
		if (vista instanceof TextView && ((TextView) vista).length() > 0)
			System.out.println(((TextView) vista).getText());
		else if (vista.getContentDescription() != null)
			System.out.println("[" + vista.getContentDescription() + "]");
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				imprimir(((ViewGroup) vista).getChildAt(i));
	}
}
