/*
 * Stand-in for the expr library's Variable (not served by any registry here): one named value,
 * shared by every Expr that a Parser reads after allow(). Written from Funciones' calls.
 */
package expr;

import java.util.HashMap;
import java.util.Map;

public class Variable {

    private static final Map<String, Variable> variables = new HashMap<String, Variable>();

    final String nombre;
    double valor;

    private Variable(String nombre) {
        this.nombre = nombre;
    }

    /** The one Variable of that name: Variable.make("x") twice gives the same object. */
    public static synchronized Variable make(String nombre) {
        Variable variable = variables.get(nombre);
        if (variable == null) {
            variable = new Variable(nombre);
            variables.put(nombre, variable);
        }
        return variable;
    }

    public void setValue(double valor) {
        this.valor = valor;
    }
}
