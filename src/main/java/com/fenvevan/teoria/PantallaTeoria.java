/*
 * Shows the theory chapter as a PDF from the app assets inside the first of four tabs. The other
 * three tabs only launch the equation-entry, self-test and problems screens. Selecting any tab
 * starts its screen when it has one, then strips the layout's drawables and finishes this
 * activity, so the tab bar acts as navigation rather than switching content in place. onResume
 * makes tab 0 current again, onBackPressed writes 0 under the pantalla preference before
 * finishing, and onDestroy repeats the drawable cleanup through unbindDrawables.
 */
package com.fenvevan.teoria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.fenvevan.ajustes.PantallaAutores;
import com.fenvevan.autoevaluacion.PantallaAutoevaluacion;
import com.fenvevan.principal.PantallaIntroducirEcuacion;
import com.fenvevan.principal.R;
import com.fenvevan.problemas.PantallaProblemas;
import com.github.barteksc.pdfviewer.PDFView;

public class PantallaTeoria extends Activity {

	PDFView pdfView;
	private static final int BUFFER_SIZE = 1024;

	//Crear pantalla
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On any failure while inflating or loading, the catch collects garbage and inflates the
		// layout again without loading a PDF, so the viewer stays empty.
		try {
			setContentView(R.layout.teoria);
			pdfView=findViewById(R.id.pdfView);	
			// When the localized string y reads exactly "y", DER.pdf is loaded, otherwise
			// DER_en.pdf.
			if(getString(R.string.y).equals("y"))
				pdfView.fromAsset("PDF/DER.pdf").load();
			else
				pdfView.fromAsset("PDF/DER_en.pdf").load();
		} catch (Exception e) {
			//Aviso de no memoria disponible
			System.gc(); System.runFinalization(); System.gc();
			setContentView(R.layout.teoria);
		}

		Resources res = getResources();
		TabHost tabs = findViewById(R.id.tabhost);
		// setup() must run before addTab because the TabHost is looked up by id rather than hosted
		// by a TabActivity.
		tabs.setup();

		TabHost.TabSpec spec1 = tabs.newTabSpec("teoria");
		spec1.setContent(R.id.tab1);
		// Indicators carry no label, only a state selector drawable for each tab.
		spec1.setIndicator("",ContextCompat.getDrawable(this,R.drawable.selectortabteoria));
		tabs.addTab(spec1);

		TabHost.TabSpec spec2 = tabs.newTabSpec("ecuaciones");
		spec2.setContent(R.id.tab2);
		spec2.setIndicator("",ResourcesCompat.getDrawable(res, R.drawable.selectortabpractica,null));
		tabs.addTab(spec2);

		TabHost.TabSpec spec3 = tabs.newTabSpec("autoevaluacion");
		spec3.setContent(R.id.tab3);
		spec3.setIndicator("",ResourcesCompat.getDrawable(res, R.drawable.selectortabtest,null));
		tabs.addTab(spec3);

		TabHost.TabSpec spec4 = tabs.newTabSpec("problemas");
		spec4.setContent(R.id.tab4);
		spec4.setIndicator("",ResourcesCompat.getDrawable(res, R.drawable.selectortabproblemas,null));
		tabs.addTab(spec4);


		// Every tab first gets the same background and the unselected title colour; then only the
		// current tab's title is recoloured as selected. The deprecated getColor(int) calls are
		// why onCreate suppresses deprecation warnings.
		for(int i=0;i<tabs.getTabWidget().getChildCount();i++)
		{
			tabs.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.tabteoria));    
			((TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.tabnoselected)); 
		}
		tabs.setCurrentTab(0);
		((TextView) tabs.getCurrentTabView().findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.tabselected));

		// Fires on each change of the current tab; the ids tested here must match the ones given
		// to newTabSpec above.
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if(tabId.equals("ecuaciones")){
					Intent i = new Intent(getApplicationContext(), PantallaIntroducirEcuacion.class);
					startActivity(i);
				}else if(tabId.equals("autoevaluacion")){
					Intent i = new Intent(getApplicationContext(), PantallaAutoevaluacion.class);
					startActivity(i);
				}
				else if(tabId.equals("problemas")){
					Intent i = new Intent(getApplicationContext(), PantallaProblemas.class);
					startActivity(i);
				}							
				// Runs for any change, including a return to teoria, which launches nothing, so
				// every tab change ends this activity.
				unbindDrawables(findViewById(R.id.RLmarco));
				System.gc();
				 finish();
			}
		}); 




		ImageButton ib_back = findViewById(R.id.back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}				
		});



		ImageButton ib_preferences= findViewById(R.id.preferences);
		ib_preferences.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), PantallaAutores.class);
				startActivity(i);
			}				
		});

		// Same pattern as in PantallaResolucion: the store dialog appears only when no app can
		// open the web page.
		ImageButton ib = findViewById(R.id.ImageButton1);
		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try
				{

					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.editorial.example"));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);


				} catch (Exception e) {

					AlertDialog.Builder adBuilder = new AlertDialog.Builder(PantallaTeoria.this);
					adBuilder.setIcon(R.drawable.logo_superior);
					adBuilder.setTitle(getString(R.string.webaplicacion));
					adBuilder.setMessage(getString(R.string.appweb));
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

	//Al volver, se selecciona de nuevo la pestaña de teoría
	@Override
	public void onResume() { 

		super.onResume();
		TabHost tabs = findViewById(R.id.tabhost);
		tabs.setup();
		tabs.setCurrentTab(0);
	}


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Detaches drawable callbacks and empties the view tree so the layout no longer holds its
		// views and drawables, then requests collection.
		unbindDrawables(findViewById(R.id.RLmarco));
		System.gc();
	}

	//OnBackPressed
	@Override
	public void onBackPressed(){
		// Stores 0 under pantalla in the private preferenciasDeriv2 file; commit writes
		// synchronously, so the value is saved before finish runs.
		SharedPreferences settings = getSharedPreferences("preferenciasDeriv2", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("pantalla",0);
		editor.commit();

		 finish();
	}

	/**
	 * Depth-first: children are visited before removeAllViews, because removing them first would
	 * make getChildCount zero and skip their drawables. The view passed in must be non-null.
	 */
	private void unbindDrawables(View view)
	{
		if (view.getBackground() != null)
		{
			// Clearing the callback stops the drawable from keeping a reference back to its view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}


}
