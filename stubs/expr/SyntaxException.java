/*
 * Stand-in for the expr library's SyntaxException: text that Parser.parseString can't read.
 */
package expr;

public class SyntaxException extends Exception {

    public SyntaxException(String mensaje) {
        super(mensaje);
    }
}
