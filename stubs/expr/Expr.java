/*
 * Stand-in for the expr library's Expr: a parsed expression, evaluated by exp4j with the values
 * that its variables hold when value() is called.
 */
package expr;

import net.objecthunter.exp4j.Expression;

import java.util.Collection;

public class Expr {

    private final Expression expresion;
    private final Collection<Variable> variables;

    Expr(Expression expresion, Collection<Variable> variables) {
        this.expresion = expresion;
        this.variables = variables;
    }

    public double value() {
        for (Variable variable : variables) {
            expresion.setVariable(variable.nombre, variable.valor);
        }
        return expresion.evaluate();
    }
}
