/*
 * Shows the worked solution for one calculus task chosen by the integer extra valor: 0 gives a
 * derivative, and 1 or 2 give a tangent or a normal line at the point passed in the string extra
 * a. Funciones builds each result from the ecuacion extra. onCreate fills two strings, the
 * statement in metodo and the result in metodo1. When Ajustes.getvelocidad() returns 0 they are
 * typed out one character every 100 ms; otherwise both are set at once. The typing is a chain:
 * CrearTemporizador feeds metodo into textView2 through EscribirLetra, whose last tick points
 * valores at textView3 and starts CrearTemporizador2 for metodo1, with n, longitud, valores and
 * timer shared by both stages.
 */
package com.fenvevan.resolucion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvevan.ajustes.Ajustes;
import com.fenvevan.ajustes.PantallaAutores;
import com.fenvevan.principal.R;

import java.util.Timer;
import java.util.TimerTask;

public class PantallaResolucion  extends Activity {

	/**
	 * First refers to the header bar and later to whichever text view is being written; the typing
	 * methods append to whatever it refers to at that moment.
	 */
	private TextView valores;
	private Timer timer;
	/**
	 * n counts the characters still to write and longitud is the text length plus one;
	 * EscribirLetra and EscribirLetra2 work out each substring from both.
	 */
	private int n,longitud;
	private String metodo="",metodo1="";
	private Funciones funciones;
	int valor;
	/**
	 * Copy of Ajustes.getvelocidad() taken in onCreate; 0 means a typing timer was started, and
	 * onBackPressed relies on that.
	 */
	private int pasoapaso;


	//Método onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//Carga de la pantalla
		try{
			// If inflating fails, the catch asks for garbage collection and inflates once more; a
			// second failure is not caught.
			setContentView(R.layout.resolucion);
		} 
		catch (Exception e) 
		{
			//Aviso de no memoria disponible
			System.gc(); System.runFinalization(); System.gc();
			setContentView(R.layout.resolucion);
		}

		valores=findViewById(R.id.barrasuperior);
		Bundle extras = getIntent().getExtras();
		// Without extras no texts are built and no timer starts; only the three buttons get their
		// listeners.
		if (extras != null) {
			funciones=new Funciones(this);
			valor=extras.getInt("valor");
			String ecuacion = extras.getString("ecuacion");
			String a;
			// metodo first holds the localized title shown in barrasuperior and is then replaced
			// by the statement text; a valor other than 0, 1 or 2 leaves both metodo and metodo1
			// empty.
			switch(valor) {
			case 0://Derivada	
				metodo=getString(R.string.calderivada);
				valores.setText(metodo);
				metodo="\n\t"+getString(R.string.funcion)+" "+funciones.Presentacion(ecuacion);
				metodo1=funciones.FuncionDerivada(ecuacion,true);
				break;
			case 1://Tangente					
				a = extras.getString("a");
				metodo=getString(R.string.caltangente);
				valores.setText(metodo);
				metodo="\n\t"+getString(R.string.funcion)+" "+funciones.Presentacion(ecuacion)+"\n\ta = "+a;
				metodo1=funciones.Tangente(a,funciones.QuitarSignoMAS(ecuacion),funciones.FuncionDerivada(ecuacion, false));					
				break;
			case 2://Normal
				a = extras.getString("a");
				metodo=getString(R.string.calnormal);
				valores.setText(metodo);
				metodo="\n\t"+getString(R.string.funcion)+" "+funciones.Presentacion(ecuacion)+"\n\ta = "+a;
				metodo1=funciones.Normal(a,funciones.QuitarSignoMAS(ecuacion),funciones.FuncionDerivada(ecuacion,false));	
				break;
			}
			funciones = new Funciones(getApplicationContext());


			// From here valores targets the statement view, so the header keeps the title set in
			// the switch.
			valores=findViewById(R.id.textView2);

			pasoapaso=Ajustes.getvelocidad();
			if(pasoapaso==0)
				CrearTemporizador();
			else{
				//Mostramos todo el texto de una vez
				valores.setText(metodo);
				valores=findViewById(R.id.textView3);
				valores.setText(metodo1);
			}
		}

		ImageButton ib_back = findViewById(R.id.back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}				
		});


		ImageButton ib_preferences = findViewById(R.id.preferences);
		ib_preferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), PantallaAutores.class);
				startActivity(i);
			}				
		});

		// Opens the publisher web page; startActivity throws when no app can handle the link, and
		// only then is the dialog offering the store shown.
		ImageButton ib = findViewById(R.id.ImageButton1);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{

					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.editorial.example")); 
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);


				} catch (Exception e) {

					AlertDialog.Builder adBuilder = new AlertDialog.Builder(PantallaResolucion.this);
					adBuilder.setIcon(R.drawable.logo_superior);
					adBuilder.setTitle(getString(R.string.webaplicacion));
					adBuilder.setMessage(getString(R.string.appweb));
					// Not cancelable, so the dialog closes only through its two buttons; the
					// negative one does nothing beyond closing it.
					adBuilder.setCancelable(false);

					//Botón aceptar					
					adBuilder.setPositiveButton(getString(R.string.descargar),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							//Lanzar market
							Intent market = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/"));
							try {
								startActivity(market);
							} catch (Exception e) {
								// No store app either: the dialog just closes.
							}
						}//Cerramos el OnClick
					});//Cerramos la llamada mediante la clase anonima


					adBuilder.setNegativeButton(getString(R.string.nodescargar),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							//Ocultar mensaje de dialogo
						}//Cerramos el OnClick
					});//Cerramos la llamada mediante la clase anonima
					adBuilder.setCancelable(false);

					adBuilder.show();//Presentar la ventana.

				}
			}				
		});


	}

	public void CrearTemporizador(){

		// Example: for a metodo of length 3, n starts at 3 and longitud at 4. The ticks append
		// characters 0, 1 and 2, and the fourth tick finds n at -1 and ends the stage, so a text
		// takes length+1 ticks of 100 ms.
		n=metodo.length();
		longitud=n+1;

		timer = new Timer();
		// The Timer runs on its own thread, so each tick only posts work; n and the views are
		// changed on the UI thread inside EscribirLetra.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				EscribirLetra();
			}

		}, 0, 100);

	}

	public void EscribirLetra(){
		//Solicitamos hacer todo en el hilo principal de la UI
		runOnUiThread(new Runnable() {
			public void run() {
				n--;
				if(n<0){

					timer.cancel();
					timer.purge();	

					// The target must switch before the second stage starts, since EscribirLetra2
					// appends to valores.
					valores=findViewById(R.id.textView3);
					CrearTemporizador2();

				}else{

					// longitud-(n+2) equals the number of characters already written, so each tick
					// appends exactly the next single character.
					valores.append(metodo.substring(longitud-(n+2),longitud-(n+1)));

					// Scrolling to the bottom after every character keeps the newest text visible.
					ScrollView sv=findViewById(R.id.scrollView1);
					sv.fullScroll(ScrollView.FOCUS_DOWN);

				}	
			}
		});        
	}

	public void CrearTemporizador2(){

		n=metodo1.length();
		longitud=n+1;

		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				EscribirLetra2();
			}

		}, 0, 100);

	}

	public void EscribirLetra2(){
		//Solicitamos hacer todo en el hilo principal de la UI
		runOnUiThread(new Runnable() {
			public void run() {
				n--;
				if(n<0){

					// End of the chain: nothing is scheduled after metodo1 is written.
					timer.cancel();
					timer.purge();	

				}else{

					valores.append(metodo1.substring(longitud-(n+2),longitud-(n+1)));

					ScrollView sv=findViewById(R.id.scrollView1);
					sv.fullScroll(ScrollView.FOCUS_DOWN);						

				}	
			}
		});

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// A letter-by-letter timer still running when the screen goes without back stops here.
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(timer!=null){
			timer.cancel();
		}
	}

	@Override
	public void onBackPressed(){

		//Detener el hilo o la explicación
		if(pasoapaso==0){
			// Cancels the running stage, or the finished one, where a second cancel has no effect,
			// before the screen closes.
			timer.cancel();
			timer.purge();	
		}

		 finish();

	}


}
