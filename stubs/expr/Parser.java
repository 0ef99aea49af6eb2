/*
 * Stand-in for the expr library's Parser, handing on to exp4j. What Funciones expects of it: only
 * the allowed variables; pi; sin, cos, tan, asin, acos, atan, exp, sqrt, abs; ln the natural log,
 * log base 10; sec, csec (cosecant) and cot. A division by zero gives Infinity or NaN, as with
 * doubles, and text that can't be read throws SyntaxException.
 */
package expr;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

import java.util.LinkedHashMap;
import java.util.Map;

public class Parser {

    private static final Function[] FUNCIONES = {
        new Function("ln") {
            public double apply(double... args) { return Math.log(args[0]); }
        },
        new Function("log") {
            public double apply(double... args) { return Math.log10(args[0]); }
        },
        new Function("sec") {
            public double apply(double... args) { return 1 / Math.cos(args[0]); }
        },
        new Function("csec") {
            public double apply(double... args) { return 1 / Math.sin(args[0]); }
        },
        new Function("cot") {
            public double apply(double... args) { return Math.cos(args[0]) / Math.sin(args[0]); }
        }
    };

    // exp4j's own '/' throws on a zero divisor.
    private static final Operator DIVISION = new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
        public double apply(double... args) { return args[0] / args[1]; }
    };

    private final Map<String, Variable> permitidas = new LinkedHashMap<String, Variable>();

    public void allow(Variable variable) {
        permitidas.put(variable.nombre, variable);
    }

    public Expr parseString(String texto) throws SyntaxException {
        Expression expresion;
        try {
            expresion = new ExpressionBuilder(texto).variables(permitidas.keySet())
                    .functions(FUNCIONES).operator(DIVISION).build();
        } catch (RuntimeException e) {
            throw new SyntaxException(e.getMessage());
        }
        ValidationResult validacion = expresion.validate(false);
        if (!validacion.isValid()) {
            throw new SyntaxException(String.valueOf(validacion.getErrors()));
        }
        return new Expr(expresion, permitidas.values());
    }
}
