package com.fenvevan.ajustes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenvevan.principal.R;

/**
 * The authors' screen, where the user also chooses whether the worked text is written step by
 * step, letter by letter.
 */
public class PantallaAutores extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autores);

		CheckBox cb_pasoapaso = findViewById(R.id.pasoapaso);
		cb_pasoapaso.setChecked(Ajustes.getvelocidad()==0);
		cb_pasoapaso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton boton, boolean marcado) {
				Ajustes.setvelocidad(marcado ? 0 : 1);
			}
		});
	}
}
