/*
 * Checks Funciones by the exact text it produces for derivatives, simplification and tangent and
 * normal lines. Every helper first passes the typed function through AnadirSignoMAS. tangente and
 * normal then give Tangente and Normal three things: the point as typed, the function with its
 * sign removed again, and the derivative without steps. Because Tangente and Normal return the
 * whole worked text, their cases check only its last line or one line inside it.
 */
package com.fenvevan.resolucion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvevan.principal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The symbolic engine as PantallaResolucion calls it, with the function passed as the equation
 * screen passes it (with its leading sign).
 */
@RunWith(RobolectricTestRunner.class)
public class FuncionesTest {

	/**
	 * Expected step labels and error messages are read from this context's string resources, so
	 * the assertions match whatever locale is in use.
	 */
	private final Context contexto = RuntimeEnvironment.getApplication();
	private final Funciones funciones = new Funciones(contexto);

	/**
	 * The input doubles as the assertion message, so a failure names the function that broke. With
	 * false, FuncionDerivada returns only the derivative; with true it returns the worked steps,
	 * as simplificacionAntesDeDerivar shows.
	 */
	private void derivada(String funcion, String esperada) {
		assertEquals(funcion, esperada, funciones.FuncionDerivada(funciones.AnadirSignoMAS(funcion), false));
	}

	private String tangente(String funcion, String a) {
		String ecuacion = funciones.AnadirSignoMAS(funcion);
		return funciones.Tangente(a, funciones.QuitarSignoMAS(ecuacion), funciones.FuncionDerivada(ecuacion, false));
	}

	private String normal(String funcion, String a) {
		String ecuacion = funciones.AnadirSignoMAS(funcion);
		return funciones.Normal(a, funciones.QuitarSignoMAS(ecuacion), funciones.FuncionDerivada(ecuacion, false));
	}

	/**
	 * The expected strings show the output format: multiplication signs are dropped between
	 * factors and constant terms vanish. For example, 3*x^4+2*x^2-7 gives 12x^3+4x.
	 */
	@Test
	public void derivadasDeLasFuncionesConocidas() {
		derivada("sin(x)", "cos(x)");
		derivada("cos(x)", "-sin(x)");
		derivada("tan(x)", "sec(x)^2");
		derivada("sec(x)", "tan(x)sec(x)");
		derivada("csec(x)", "-csec(x)cot(x)");
		derivada("cot(x)", "-csec(x)^2");
		derivada("asin(x)", "1/\u221a(1-x^2)");
		derivada("acos(x)", "(-1)/\u221a(1-x^2)");
		derivada("atan(x)", "1/(1+x^2)");
		derivada("exp(x)", "e^x");
		derivada("ln(x)", "1/x");
		derivada("log(x)", "log(e)/x");
		derivada("sqrt(x)", "1/(2\u221a(x))");
		derivada("abs(x)", "x/abs(x)");
		derivada("3*x^4+2*x^2-7", "12x^3+4x");
		derivada("sin(x^2)", "2xcos(x^2)");
	}

	@Test
	public void reglasDelProductoYDelCocienteConSignos() {
		derivada("-x*sin(x)", "-(sin(x)+xcos(x))");
		derivada("1-x*exp(x)", "-(e^x+xe^x)");
		derivada("x*(x-1)^2", "2(x-1)x+(x-1)^2");
		derivada("(x+1)^2*(x-1)", "2(x+1)(x-1)+(x+1)^2");
		derivada("x^x/2", "(x^x+x^xln(x))/2");
		derivada("x/(x+1)", "(x+1-x)/(x+1)^2");
		derivada("3/(2*x+1)", "-6/(2x+1)^2");
		derivada("x*(x+1)^(1/2)", "(x+1)^(-1/2)x/2+(x+1)^(1/2)");
		// The power binds before the leading minus, so -2^2*5 is -(4)*5 = -20. In the next case,
		// 3*(-2)^3/5 = 3*(-8)/5 stays as the fraction -24/5.
		derivada("-2^2*5*x", "-20");
		derivada("3*(-2)^3*x/5", "-24/5");
	}

	@Test
	public void potenciasConExponenteFraccionarioNegativoOFuncion() {
		derivada("x^(1/2)", "x^(-1/2)/2");
		derivada("x^(3/2)", "3x^(1/2)/2");
		derivada("x^(-1/2)", "-x^(-3/2)/2");
		// For x^g(x), the two terms are g·x^(g-1) and g'·ln(x)·x^g. With g = 2x, the first term
		// 2x·x^(2x-1) is written as 2x^(2x).
		derivada("x^(2*x)", "2x^(2x)+2ln(x)x^(2x)");
		derivada("x^sin(x)", "sin(x)x^(sin(x)-1)+ln(x)cos(x)x^sin(x)");
		derivada("(x+1)^x", "x(x+1)^(x-1)+ln(x+1)(x+1)^x");
		derivada("x^(x^2)", "x^(1+x^2)+2ln(x)x^(1+x^2)");
		derivada("2^(x^2)", "ln(2)*2^(1+x^2)x");
	}

	@Test
	public void reglaDeLaCadenaConValorAbsolutoYArgumentosDivididos() {
		derivada("abs(x^2-1)", "(2x)(x^2-1)/abs(x^2-1)");
		derivada("log(x^2+1)", "(2x)log(e)/(x^2+1)");
		derivada("sin(x/2)", "cos(x/2)/2");
		derivada("exp(x/2)", "e^(x/2)/2");
		// The 1/2 from the inner derivative cancels: (1/2)/(x/2) = 1/x.
		derivada("ln(x/2)", "1/x");
		derivada("x*cos(x)^2", "-2xsin(x)cos(x)+cos(x)^2");
		derivada("2*cos(x)^2", "-4sin(x)cos(x)");
		derivada("cos(x^2+x)", "-(2x+1)sin(x^2+x)");
	}

	/**
	 * SimplificarYOperar takes and returns signed text. sqrt(4) is worked out to 2, but
	 * sqrt(4*x^2) is left alone. 6/x/x*3 is folded to 18/x^2. With steps on, the two stages are
	 * joined by a blank line. A zero denominator returns the denominadornulo message in place of
	 * any steps.
	 */
	@Test
	public void simplificacionAntesDeDerivar() {
		assertEquals("+2", funciones.SimplificarYOperar("+sqrt(4)"));
		assertEquals("+sqrt(4*x^2)", funciones.SimplificarYOperar("+sqrt(4*x^2)"));
		assertEquals("+0", funciones.SimplificarYOperar("+2*0"));
		assertEquals("+18/x^2", funciones.SimplificarYOperar("+6/x/x*3"));
		assertEquals(contexto.getString(R.string.derivar1) + " x+x = 2x\n\n" + contexto.getString(R.string.derivar2) + " 2*1 = 2",
				funciones.FuncionDerivada("+x+x", true));
		assertEquals(contexto.getString(R.string.denominadornulo), funciones.FuncionDerivada("+1/0", true));
	}

	/**
	 * Decimals are shown as typed rather than turned into fractions.
	 */
	@Test
	public void decimalesAlPresentar() {
		derivada("(x-0.5)^2", "2(x-0.5)");
		derivada("-0.5*x", "-0.5");
	}

	/**
	 * The arrow opens the final simplified line, which endsWith checks. The point may be a
	 * fraction or a multiple of pi, which is kept in brackets inside the formula. For example, x^2
	 * at 0 gives the tangent y = 0.
	 */
	@Test
	public void tangenteYNormalEnSusCasosEspeciales() {
		assertTrue(tangente("x^2", "0").endsWith("\u21d2\n\ty = 0"));
		assertTrue(tangente("exp(x)/x", "2").contains("f'(a) = f'(2) = e^2/4"));
		assertTrue(normal("x^2", "1/2").endsWith("\u21d2\n\ty = -x+1/2+(1/2)^2"));
		assertTrue(normal("x^3", "1/2").endsWith("\u21d2\n\ty = -x/3(1/2)^2+1/(6(1/2)^2)+(1/2)^3"));
		assertTrue(normal("x^2", "-1/2").endsWith("\u21d2\n\ty = x+1/2+(-1/2)^2"));
		assertTrue(normal("-3*x", "1/2").endsWith("\u21d2\n\ty = x/3+1/(-6)-3/2"));
		assertTrue(tangente("x+sin(x)", "-pi/2").endsWith("\u21d2\n\ty = x-1"));
		assertTrue(tangente("x+tan(x)", "pi/4").contains("f(a) = f(pi/4) = \u03c0/4+1\n"));
	}

	/**
	 * When f(a) or f'(a) has no value, the text ends with noexiste followed by the error for that
	 * line. For the normal, f'(a) = 0 is also an error, since its slope -1/f'(a) does not exist.
	 */
	@Test
	public void rectasQueNoExisten() {
		String noexiste = contexto.getString(R.string.noexiste);
		assertTrue(tangente("1/(2*x)", "0").endsWith("f(a) = f(0) " + noexiste + contexto.getString(R.string.tangente1error)));
		assertTrue(tangente("sqrt(x)", "0").endsWith("f'(a) = f'(0) " + noexiste + contexto.getString(R.string.tangente2error)));
		assertTrue(normal("sqrt(x)", "0").endsWith("f'(a) = f'(0) " + noexiste + contexto.getString(R.string.normal2error)));
		assertTrue(normal("x^2", "0").endsWith("f'(a) = f'(0) = 0" + contexto.getString(R.string.normal3error)));
	}
}
