package com.fenvevan.principal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvevan.resolucion.Funciones;
import com.fenvevan.resolucion.PantallaResolucion;

/**
 * The screen of the "ecuaciones" tab: the user types a function and, for the tangent and the
 * normal, the point a, and chooses what is worked out.
 */
public class PantallaIntroducirEcuacion extends Activity {

	private EditText et_ecuacion, et_a;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introducirecuacion);

		et_ecuacion=findViewById(R.id.ecuacion);
		et_a=findViewById(R.id.puntoa);

		View.OnClickListener resolver = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 is the derivative, 1 the tangent and 2 the normal, as PantallaResolucion reads
				// them.
				if(v.getId()==R.id.derivada)
					Resolver(0);
				else if(v.getId()==R.id.tangente)
					Resolver(1);
				else
					Resolver(2);
			}
		};
		findViewById(R.id.derivada).setOnClickListener(resolver);
		findViewById(R.id.tangente).setOnClickListener(resolver);
		findViewById(R.id.normal).setOnClickListener(resolver);
	}

	//Se abre la resolución; sin función, o sin a para la tangente y la normal, no se hace nada
	private void Resolver(int valor){
		String ecuacion=et_ecuacion.getText().toString();
		String a=et_a.getText().toString();
		if(ecuacion.isEmpty() || (valor!=0 && a.isEmpty()))
			return;

		// The worked screen expects the function with its leading sign.
		Intent i = new Intent(getApplicationContext(), PantallaResolucion.class);
		i.putExtra("valor",valor);
		i.putExtra("ecuacion",new Funciones(this).AnadirSignoMAS(ecuacion));
		i.putExtra("a",a);
		startActivity(i);
	}
}
