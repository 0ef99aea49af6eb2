/*
 * Manipulates expressions in x held as plain strings: each routine splits text at '+'/'-',
 * '*'/'/', '^' or a function call outside parentheses, rewrites the pieces and joins them back.
 * SimplificarYOperar folds integer factors, equal bases and like terms, repeating until its output
 * stops changing, and Derivar builds derivatives term by term through the Derivada helpers.
 * Numeric values come from one expr Parser whose only registered variable is x, shared by
 * CalcularValor and CalcularValorRectas. FuncionDerivada chains simplification, differentiation,
 * cleanup and display, while Tangente and Normal turn a displayed derivative back into parser
 * text, evaluate f and f' at a point and write the line equations.
 */
package com.fenvevan.resolucion;

import android.content.Context;
import android.util.Log;

import com.fenvevan.principal.R;

import expr.Expr;
import expr.Parser;
import expr.SyntaxException;
import expr.Variable;

import java.util.ArrayList;
import java.util.List;

public class Funciones {

    /**
     * Shared by CalcularValor and CalcularValorRectas for every parse; the constructor registers x
     * with it before any evaluation can happen.
     */
    private Parser parser;
    /**
     * The one Variable named x. Evaluation code sets its value just before reading an expression's
     * value, so the latest setValue call decides what x means in the next evaluation.
     */
    Variable variableX;
    /**
     * Used only to look up localized strings (R.string) in FuncionDerivada, Tangente and Normal.
     */
    private Context context;

    /**
     * Registers x with the parser so expressions in x can be parsed, and keeps the Variable so
     * later code can assign x a value before evaluating.
     */
    public Funciones(Context context){
        this.context =context;
        parser = new Parser();
        variableX = Variable.make("x");
        parser.allow(variableX);
    }

    /**
     * Reduces numerador/denominador by their gcd and moves a negative denominator's sign to the
     * numerator: (6,-4) has gcd 2, and since the denominator is not positive both are divided by
     * -2, giving "-3/2"; (6,3) gives "2" because a denominator of 1 is dropped. A zero denominator
     * with numerator 5 gives gcd 5 and "-1/0"; both zero make the gcd 0 and the integer division
     * throws ArithmeticException.
     */
    public String SimplificarResultado(long numerador, long denominador){
        int mcd= (int) Calcularmcd(Math.abs(numerador),Math.abs(denominador));

        long resultado_n , resultado_d;
            if (denominador > 0){
                resultado_n = numerador / mcd;
                resultado_d = denominador / mcd;
            }
            else {
                resultado_n = numerador / -mcd;
                resultado_d = denominador / -mcd;
            }
        if (resultado_d == 1) return Long.toString(resultado_n);
        else
        {
            return resultado_n + "/" + resultado_d;
        }

    }
    /**
     * Euclid's algorithm with a rotating swap: each pass sets (m, n) to (n, m % n) and returns the
     * old m once the new m is 0. Tracing (12, 8): (8, 4), then (4, 0), so 4 is returned. If n is 0
     * at the start, m comes back unchanged, so (0, 0) gives 0. A negative input can give a
     * negative result, (-12, 8) returning -4, so SimplificarResultado passes absolute values.
     */
    public long Calcularmcd(long m, long n)
    {
        long temp;
        while(true)
        {
            temp=m;
            m=n;
            if(m==0){
                return temp;
            }
            n=temp%m;
        }
    }
    public long Calcularmcm(long m, long n)
    {
        // Dividing before multiplying keeps the intermediate smaller: (4, 6) is 4 / 2 * 6 = 12.
        // With both arguments 0 the gcd is 0 and the division throws ArithmeticException.
        return m / Calcularmcd(m,n) * n;
    }

    /**
     * Gives the text an explicit leading sign, so SepararEnSumandos puts a sign entry before the
     * first term: "x+1" becomes "+x+1" while "-x" is kept. An empty string has no first character
     * and throws ArrayIndexOutOfBoundsException.
     */
    public String AnadirSignoMAS(String Eq){
        char primerCaracter = Eq.toCharArray()[0];
        if(primerCaracter!='+' && primerCaracter!='-'){
            return "+" + Eq;
        }
        return Eq;
    }

    /**
     * Inserts '*' wherever a digit is immediately followed by 'x', copying the text in slices cut
     * after each such digit: "3x^2+10x" becomes "3*x^2+10*x". Only digit-then-x pairs are touched,
     * so "(2)x" stays as it is. This is what turns the side-by-side coefficients from
     * DerivadaPolinomica, such as "2x", into parser form.
     */
    public String AnadirAsteriscosCoeficientesPolinomio(String Eq){
        char[] chars = Eq.toCharArray();
        int inicio = 0;
        StringBuilder nuevoField = new StringBuilder();
        for( int i = 0; i < Eq.length() - 1; i++) {
            char rango = chars[i];
            if((rango=='0')||(rango=='1')||(rango=='2')||(rango=='3')||(rango=='4')||(rango=='5')||(rango=='6')||(rango=='7')||(rango=='8')||(rango=='9')){
                if(chars[i+1]=='x'){
                    nuevoField.append(Eq.substring(inicio, i + 1)+"*");
                    inicio = i+1;
                }
            }
        }
        nuevoField.append(Eq.substring(inicio));
        return nuevoField.toString();
    }
    /**
     * Drops a leading '+' and every '+' directly after '(', so "+(+x)*2" becomes "(x)*2". Text
     * shorter than two characters is returned as is, so a lone "+" survives. The loop copies all
     * but the last character, skipping the '+' after a '(' by advancing i, and the last character
     * is appended after the loop.
     */
    public String QuitarSignoMAS(String eq){
        if (eq.length()<2) return eq;
        if(eq.substring(0,1).equals("+")){
            eq=eq.substring(1);
        }
        char[] chars = eq.toCharArray();
        String devolver="";
        int i = 0;
        for( ; i < eq.length()-1; i++){
            char rango = chars[i];
            if(rango=='('){
                char rango2 = chars[i+1];
                if (rango2=='+'){
                    devolver=devolver+chars[i];
                    i=i+1;
                }
                else
                {
                    devolver=devolver+chars[i];
                }
            }
            else
            {
                devolver=devolver+chars[i];
            }
        }
        devolver=devolver+chars[i];
        return devolver;
    }

    /**
     * Only the exact text "-0" is changed; "-0*x" or "2-0" are returned untouched.
     */
    public String QuitarSignoMENOS(String eq){
        if(eq.equals("-0")){
            return "0";
        }
        return eq;
    }

    /**
     * Plain textual replacement of the two literal patterns, wherever they appear in the string.
     */
    public String QuitarUNOS(String eq){
        return eq.replace("+1*x","x").replace("-1*x","-x");

    }

    /**
     * Treats text as constant exactly when it contains no 'x'. "exp" is first rewritten to "e^" so
     * its own 'x' does not count: "exp(1)", "2*pi" and "sin(2)" are constants, "exp(x)" is not.
     * Any other letter, even an unknown name, counts as constant.
     */
    public boolean EsNumero(String f){
        f=f.replace("exp","e^");
        int i = f.indexOf("x");
        boolean n=false;
        if(i==-1){
            n = true;
        }
        return n;
    }
    /**
     * Accepts only what Integer.parseInt accepts: an optional '+' or '-' and decimal digits within
     * int range. "3.0", "2/1", "(2)" and "2147483648" are not integers here, and empty or null
     * text gives false through the catch.
     */
    public boolean EsNumeroEntero(String f){
        try {
            Integer.parseInt(f);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Moves each '/' and the factor after it to the end of its term, so multiplied factors come
     * first. The moved pairs at the tail are not read again, so veces counts each '/' once. "2*3/x"
     * stays as it is, and "2/x*3" becomes "2*3/x".
     */
    public String ColocarEcuacion(String eq) {
        // Terms and their one-character sign entries alternate in this list; a sign entry splits
        // into a single item and is passed through unchanged.
        List<String> sumandos = SepararEnSumandos(eq);
        String texto = "";
        for (int row = 0; row < sumandos.size(); row++) {
            List<String> productos = SepararEnProductosTotales(sumandos.get(row));
            if (productos.size() > 1) {
                int veces=0;
                // After a move, i-- makes the loop look again at index i, which now holds the item
                // that followed the moved pair. Tracing ["2","/","x","*","3"]: the '/' at 1 moves
                // with "x" to the end, giving ["2","*","3","/","x"], and the scan resumes at 0.
                for (int i = 0; i < productos.size()-2*veces; i++) {
                    if (productos.get(i).equals("/")) {
                        // Both items are appended before the two removals, and index i+1 is
                        // removed first so index i still points at the '/' when it is removed.
                        productos.add(productos.get(i));
                        productos.add(productos.get(i+1));
                        productos.remove(i+1);
                        productos.remove(i);
                        veces++;
                        i--;
                    }
                }
                if(veces>1){
                    // Several divisions: the divisors after the first '/' are grouped into one
                    // product, so "2/x/y" becomes "2/(x*y)". Only the '/' between factors are
                    // replaced, not those inside parentheses.
                    int indexB=productos.size()-2*veces;
                    productos.set(indexB+1, "("+productos.get(indexB+1));
                    productos.set(productos.size()-1, productos.get(productos.size()-1)+")");
                    for (int j = indexB+2; j < productos.size(); j=j+2) {
                        productos.set(j, "*");
                    }
                }
                // The term is rebuilt by concatenating the reordered items; terms with a single
                // item skip this and are appended unchanged.
                sumandos.set(row, "");
                for (int j = 0; j < productos.size(); j++) {
                    sumandos.set(row, sumandos.get(row) + productos.get(j));
                }
            }
            texto = texto + sumandos.get(row);
        }
        Log.d(texto,"COLOCO ECUACI\u00d3N!!!!!!!!!!!");
        return texto;
    }
    /**
     * For each term with at least one operator, finds the first top-level '/' that is not the
     * second item and rewrites the term as "(everything before it)/next factor": "2*x/3" becomes
     * "(2*x)/3". A '/' right after the first factor, as in "x/3", does not trigger the rewrite
     * since a single factor needs no parentheses. Sign entries are appended unchanged.
     */
    public String AnadirParentesisNumerador(String fun){
        List<String> sumandos = SepararEnSumandos(fun);
        String texto="";
        for (int row=0; row < sumandos.size(); row++){
            if(!sumandos.get(row).equals("+") && !sumandos.get(row).equals("-")){
                List<String> productos=SepararEnProductosTotales(sumandos.get(row));
                if(productos.size()>2){
                    String numerador="";
                    for(int i=0; i<productos.size(); i++){
                        if(!productos.get(i).equals("/")){
                            numerador=numerador+productos.get(i);
                        }
                        else{
                            if(productos.get(i).equals("/") && i!=1){
                                sumandos.set(row,"("+numerador+")"+"/"+productos.get(i+1));
                                // Setting i to the size ends the scan after the first rewrite.
                                i=productos.size();
                            }
                        }
                    }
                }
            }
            texto=texto+sumandos.get(row);
        }
        Log.d("_"+texto,"A\u00d1ADO PARENTESIISsssssssssssssssss");
        return texto;
    }
    /**
     * Rebuilds fun term by term, dropping parentheses whose removal keeps the meaning and
     * recursing into groups, power sides and function arguments. sum_anterior is the sign standing
     * before fun in the enclosing text, or null; it matters when fun starts with a bracketed term,
     * since "-(x+1)" must keep its parentheses while "+(x+1)" need not. Terms are emitted with the
     * sign before them and doubled signs are folded at the end, so "1-(-x)" ends as "1+x".
     */
    public String QuitarParentesisInnecesarios(String fun, String sum_anterior){
        Log.d("Voy a QUITARPARENTESIS","_"+fun);
        List<String> sumandos = SepararEnSumandos(fun);
        int length=sumandos.size();
        String texto="";
        for (int row=0; row < length; row++){
            Log.d("Sumando QUITARPARENTESIS","_"+sumandos.get(row));
            if(!sumandos.get(row).equals("+") && !sumandos.get(row).equals("-")){

                // From the second term on, the sign entry just before the term replaces the
                // caller's sign, so only the term at row 0 uses the sum_anterior passed in.
                if(row>0){
                    sum_anterior=sumandos.get(row-1);
                }
                List<String> productos = SepararEnProductosTotales(sumandos.get(row));
                // At most two items means a single factor (two only when the term begins with '*'
                // or '/'), so none of the product handling below applies.
                if(productos.size()<=2){
                    char[] chars = sumandos.get(row).toCharArray();
                    List<String> sumElevado = SepararEnElevado(sumandos.get(row));
                    if(sumElevado.size()==1){
                        // The depth counter starts at 1 for the opening '(' and skips the last
                        // character; ending at 1 with a final ')' is taken as the first '('
                        // closing at the very end, as in "(x+1)".
                        if((chars[0]=='(')){
                            int parentesis=1;
                            for(int i=1; i<chars.length-1; i++){
                                if(chars[i]=='('){
                                    parentesis++;
                                }
                                else if (chars[i]==')'){
                                    parentesis--;
                                }
                            }
                            if((chars[chars.length-1]==')')&&(parentesis==1)){
                                // With no outer sign the group is opened and its inside cleaned,
                                // the recursion receiving the preceding sign entry when there is
                                // one.
                                if(sum_anterior==null){
                                    if(row>0){
                                        sumandos.set(row,QuitarParentesisInnecesarios(sumandos.get(row).substring(1, chars.length-1), sumandos.get(row-1)));
                                    }
                                    else{
                                        sumandos.set(row,QuitarParentesisInnecesarios(sumandos.get(row).substring(1, chars.length-1), null));
                                    }

                                }
                                else{
                                    // Only a '-' before the group can change the meaning once it
                                    // is opened, so any other sign opens it as above.
                                    if(sum_anterior.equals("-")==false) {
                                        if(row>0){
                                            sumandos.set(row,QuitarParentesisInnecesarios(sumandos.get(row).substring(1, chars.length-1), sumandos.get(row-1)));
                                        }
                                        else{
                                            sumandos.set(row,QuitarParentesisInnecesarios(sumandos.get(row).substring(1, chars.length-1), null));
                                        }
                                    }else{
                                        // Under a '-' the group is opened only if its inside is
                                        // one term, optionally signed, with no top-level '^':
                                        // "-(2*x)" becomes "-2*x" and "-(-x)" becomes "--x", which
                                        // the final folding turns into "+x".
                                        List<String> nuevo_sum = SepararEnSumandos(sumandos.get(row).substring(1, chars.length-1));
                                        List<String> preNewProd_sum = SepararEnElevado(productos.get(0).substring(1, chars.length-1));
                                        if(nuevo_sum.size()<=2 && preNewProd_sum.size()==1){
                                            if(row>0){
                                                sumandos.set(row,QuitarParentesisInnecesarios(sumandos.get(row).substring(1, chars.length-1), sumandos.get(row-1)));
                                            }
                                            else{
                                                // For the first term the caller's sign is passed on,
                                                // so the opened inside is still cleaned in a '-'
                                                // context.
                                                sumandos.set(row,QuitarParentesisInnecesarios(sumandos.get(row).substring(1, chars.length-1), sum_anterior));
                                            }
                                        }
                                        else{
                                            // A group with several terms, or a power, stays
                                            // bracketed, but its inside is still cleaned with the
                                            // outer '-' passed on.
                                            sumandos.set(row,"("+QuitarParentesisInnecesarios(sumandos.get(row).substring(1, chars.length-1), sum_anterior)+")");

                                        }
                                    }

                                }
                            }
                        }
                        else{

                            // Not a group: a function call has its argument cleaned with no outer
                            // sign. For anything else, such as "x", "2" or "pi", SepararEnFuncion
                            // returns one item or throws, and the empty catch leaves the term
                            // unchanged.
                            try{
                                List<String> funcion = SepararEnFuncion(sumandos.get(row));
                                sumandos.set(row,funcion.get(0)+"("+QuitarParentesisInnecesarios(funcion.get(1), null)+")");
                            }
                            catch (Exception exception){
                            }
                        }

                    }
                    else{
                        // For a power, each side keeps its parentheses unless it is one term with
                        // no '*' or '/' outside parentheses, and the exponent also keeps them if
                        // it holds a '^'. "(x+1)^(2)" becomes "(x+1)^2".
                        Log.d("SumandoElevado QUITARPARENTESIS","_"+sumElevado.get(0));
                        Log.d("SumandoElevado QUITARPARENTESIS","_"+sumElevado.get(1));
                        // Each side of the power is cleaned on its own with a null sign, so a '-'
                        // before the power never reaches into the base.
                        List<String> nuevo_suma = SepararEnSumandos(QuitarParentesisInnecesarios(sumElevado.get(0), null));
                        List<String> nuevo_sumb = SepararEnSumandos(QuitarParentesisInnecesarios(sumElevado.get(1), null));
                        List<String> nuevo_pa = SepararEnProducto(QuitarParentesisInnecesarios(sumElevado.get(0), null));
                        List<String> nuevo_pb = SepararEnProducto(QuitarParentesisInnecesarios(sumElevado.get(1), null));
                        List<String> nuevo_eb = SepararEnElevado(QuitarParentesisInnecesarios(sumElevado.get(1), null));
                        if(nuevo_suma.size()==1 && nuevo_pa.size()==1  && nuevo_sumb.size()==1 && nuevo_pb.size()==1 && nuevo_eb.size()==1){
                            sumandos.set(row, QuitarParentesisInnecesarios(sumElevado.get(0), null)+"^"+ QuitarParentesisInnecesarios(sumElevado.get(1), null));
                        }
                        else if(nuevo_suma.size()==1 && nuevo_pa.size()==1  ){
                            sumandos.set(row, QuitarParentesisInnecesarios(sumElevado.get(0), null) + "^(" + QuitarParentesisInnecesarios(sumElevado.get(1), null) +")");
                        }
                        else if(nuevo_sumb.size()==1 && nuevo_pb.size()==1 && nuevo_eb.size()==1 ){
                            sumandos.set(row, "(" + QuitarParentesisInnecesarios(sumElevado.get(0), null) +")^" + QuitarParentesisInnecesarios(sumElevado.get(1), null));
                        }
                        else{
                            sumandos.set(row, "(" + QuitarParentesisInnecesarios(sumElevado.get(0), null) +")^(" + QuitarParentesisInnecesarios(sumElevado.get(1), null) +")");
                        }
                    }

                }
                else {
                    // Several factors: the term is rebuilt from empty by appending each processed
                    // item, operators included. A '*' or '/' item reaches the function branch,
                    // where SepararEnFuncion yields one item and the catch keeps it as it is.
                    sumandos.set(row, "");
                    for (int j = 0; j < productos.size(); j++) {
                        Log.d("_"+productos.get(j),"Producto QUITARPARENTESIS");
                        char[] chars = productos.get(j).toCharArray();
                        List<String> elevado_arr = SepararEnElevado(productos.get(j));
                        if(elevado_arr.size()==1) {
                            if ((chars[0] == '(') && (chars[chars.length - 1] == ')')) {
                                String nuevo = QuitarParentesisInnecesarios(productos.get(j).substring(1, chars.length - 1), null);
                                List<String> nuevo_sum = SepararEnSumandos(nuevo);
                                // A group holding one term is opened, except after '/' when that
                                // term still has a top-level '*' or '/': "2*(x)" becomes "2*x",
                                // but "1/(2*x)" keeps its parentheses because 1/2*x would divide
                                // by 2 only.
                                if (nuevo_sum.size() == 1) {
                                    List<String> rev_pro = SepararEnProducto(nuevo);
                                    if (j > 0 && (productos.get(j - 1).equals("/")) && rev_pro.size() > 1) {
                                        productos.set(j, "(" + nuevo + ")");
                                    } else {
                                        productos.set(j, nuevo);
                                    }

                                } else {
                                    // A factor that is one signed term, such as "(-x)", is handled
                                    // by position. At the start of the term it is opened unless a
                                    // '/' follows. Later in the term, and not after a '/', its '-'
                                    // moves onto the sign before the term, so "+2*(-x)" becomes
                                    // "-2*x". A first term with no sign before it keeps the
                                    // parentheses.
                                    if (nuevo_sum.size() == 2) {
                                        if ((j == 0) && (productos.get(j + 1).equals("/"))) {
                                            productos.set(j, "(" + nuevo + ")");
                                        } else {
                                            if (j == 0) {
                                                productos.set(j, nuevo);
                                            } else {
                                                if (productos.get(j - 1).equals("/") != true && row > 0) {
                                                    Log.d(sumandos.get(row - 1) + "_" + productos.get(j), "QUE PASA!!!!");

                                                    // Each moved sign flips the term's sign entry once,
                                                    // so "+2*(-x)*(-y)" flips twice and ends as
                                                    // "+2*x*y"; row 0 never gets here, so its sign entry
                                                    // always exists.
                                                    if (sumandos.get(row - 1).equals("+")) {
                                                        sumandos.set(row - 1, "-");
                                                    } else {
                                                        sumandos.set(row - 1, "+");
                                                    }
                                                    productos.set(j, nuevo.substring(1));
                                                    Log.d(sumandos.get(row - 1) + "_" + productos.get(j), "QUE PASA ahora!!!!");
                                                } else {
                                                    productos.set(j, "(" + nuevo + ")");
                                                }
                                            }
                                        }
                                    } else {
                                        // A group with several terms stays in parentheses around
                                        // its cleaned inside.
                                        productos.set(j, "(" + nuevo + ")");
                                    }
                                }
                            } else {
                                // Same function-call cleanup as for a single-factor term; operator
                                // items and plain factors pass through the empty catch unchanged.
                                try{
                                    List<String> funcion = SepararEnFuncion(productos.get(j));
                                    productos.set(j, funcion.get(0) + "(" + QuitarParentesisInnecesarios(funcion.get(1), null)+ ")");
                                }
                                catch(Exception exception){
                                }

                            }
                        }
                        else{
                           // Same power rule as for a single-factor term, with one extra check:
                           // here the base also keeps its parentheses when it holds a top-level
                           // '^'.
                           String elevado_a = QuitarParentesisInnecesarios(elevado_arr.get(0), null);
                           String elevado_b = QuitarParentesisInnecesarios(elevado_arr.get(1), null);
                           List<String> nuevo_suma = SepararEnSumandos(elevado_a);
                           List<String> nuevo_sumb = SepararEnSumandos(elevado_b);
                           List<String> nuevo_pa = SepararEnProducto(elevado_a);
                           List<String> nuevo_pb = SepararEnProducto(elevado_b);
                            List<String> nuevo_ea = SepararEnElevado(elevado_a);
                            List<String> nuevo_eb = SepararEnElevado(elevado_b);
                           if(nuevo_suma.size()==1 && nuevo_pa.size()==1  && nuevo_sumb.size()==1 && nuevo_pb.size()==1 && nuevo_ea.size()==1 && nuevo_eb.size()==1){
                               productos.set(j, elevado_a+"^"+ elevado_b);
                           }
                           else if(nuevo_suma.size()==1 && nuevo_pa.size()==1 && nuevo_ea.size()==1 ){
                               productos.set(j, elevado_a + "^(" + elevado_b +")");
                           }
                           else if(nuevo_sumb.size()==1 && nuevo_pb.size()==1 && nuevo_eb.size()==1 ){
                               productos.set(j, "(" + elevado_a +")^" + elevado_b);
                           }
                           else{
                               productos.set(j, "(" + elevado_a +")^(" + elevado_b +")");
                           }

                        }
                        sumandos.set(row,sumandos.get(row)+ productos.get(j));
                    }
                }
                // A sign entry is emitted only together with the term after it, so the first term
                // of unsigned text is written alone and a trailing sign with no term is dropped;
                // any flips made above are already in the entry.
                if(row>0){
                    texto = texto + sumandos.get(row - 1);
                }
                texto = texto + sumandos.get(row);
            }
        }
        // Folds the sign pairs left by opened groups and moved signs. "--" is replaced first and
        // each replace works left to right without overlap, so "---" becomes "+-" and then "-".
        texto=texto.replace("--","+").replace("++","+").replace("-+","-").replace("+-","-");
        return texto;
    }
    /**
     * Splits at each '+' or '-' outside parentheses into an alternating list of terms and
     * one-character sign entries: "x^2-3*x+1" gives ["x^2","-","3*x","+","1"], and "-x" gives
     * ["-","x"]. Other methods read a term's sign at index i-1 through this layout. Signs in
     * exponents split too ("x^-2" gives ["x^","-","2"]), adjacent signs leave an empty term
     * between them, and empty or unbalanced text such as "(x+1" yields no final term.
     */
    public List<String> SepararEnSumandos(String fun){
        List<String> sumandos = new ArrayList<String>();
        char[] chars = fun.toCharArray();
        int start_pos= 0;
        int parentesis=0;
        for(int i=0; i<fun.length();i++){
             char rango = chars[i];
            if(rango=='('){
                parentesis++;
            }else
            {
                if(rango==')'){
                    parentesis--;
                }
            }
            if(((rango=='+')||(rango=='-'))&&(parentesis==0)){
                if(i>0){
                sumandos.add(fun.substring(start_pos,i));
                sumandos.add(fun.substring(i,i+1));
                }
                else{
                    sumandos.add(""+chars[i]);
                }
                start_pos = i+1;
            }else{
                // The last piece is added only here and only at depth 0, so text ending in a sign
                // contributes no empty term after it.
                if((i==fun.length()-1)&&(parentesis==0)){
                    sumandos.add(fun.substring(start_pos,i+1));
                }

            }
        }
        return sumandos;
    }
    /**
     * Splits only at the first '*' or '/' outside parentheses, returning [left, operator,
     * everything after]: "2*x/3" gives ["2","*","x/3"]. Without such an operator the whole text is
     * the single item, and empty or unbalanced text gives an empty list; callers test size() 1 for
     * "no top-level product".
     */
    private List<String> SepararEnProducto(String fun){
        List<String> productos = new ArrayList<String>();
        char[] chars = fun.toCharArray();
        int parentesis=0;
        for(int i=0; i<fun.length();i++){
            char rango = chars[i];
            if(rango=='('){
                parentesis++;
            }else
            {
                if(rango==')'){
                    parentesis--;
                }
            }
            if(((rango=='*')||(rango=='/'))&&(parentesis==0)){
                productos.add(fun.substring(0,i));
                productos.add(fun.substring(i,i+1));
                productos.add(fun.substring(i+1));
                return productos;
            }
            else{
                if((i==fun.length()-1)&&(parentesis==0)){
                    productos.add(fun.substring(0,i+1));
                }
            }
        }
        return productos;
    }

    /**
     * Like SepararEnSumandos but for '*' and '/': every top-level operator becomes its own item
     * between the factors, so "2*x/(x+1)" gives ["2","*","x","/","(x+1)"]. For balanced text the
     * items concatenate back to the input, which Normal uses to find a '/' position. A leading
     * operator is its own first item, and '+' or '-' never split here.
     */
    private List<String> SepararEnProductosTotales(String fun){
        List<String> productos = new ArrayList<String>();
        char[] chars = fun.toCharArray();
        int start_pos= 0;
        int parentesis=0;
        for(int i=0; i<fun.length();i++){
            char rango = chars[i];
            if(rango=='('){
                parentesis++;
            }else
            {
                if(rango==')'){
                    parentesis--;
                }
            }
            if(((rango=='*')||(rango=='/'))&&(parentesis==0)){
                if(i>0){
                    productos.add(fun.substring(start_pos,i));
                    productos.add(fun.substring(i,i+1));
                }
                else{
                    productos.add(""+chars[i]);
                }
                start_pos = i+1;
            }else{
                if((i==fun.length()-1)&&(parentesis==0)){
                    productos.add(fun.substring(start_pos,i+1));
                }

            }
        }
        return productos;
    }

    /**
     * Splits at the first '^' outside parentheses into [base, exponent] and drops the '^'; the
     * exponent keeps any later '^', so "x^2^3" gives ["x","2^3"]. "(x^2)" has no top-level '^' and
     * stays one item, and empty or unbalanced text gives an empty list.
     */
    private List<String> SepararEnElevado(String fun){
        List<String> elevados = new ArrayList<String>();
        char[] chars = fun.toCharArray();
        int parentesis=0;
        for(int i=0; i<fun.length();i++){
            char rango = chars[i];
            if(rango=='('){
                parentesis++;
            }else
            {
                if(rango==')'){
                    parentesis--;
                }
            }
            if((rango=='^')&&(parentesis==0)){
                elevados.add(fun.substring(0,i));
                elevados.add(fun.substring(i+1));
                return elevados;
            }
            else{
                if((i==fun.length()-1)&&(parentesis==0)){
                    elevados.add(fun.substring(0,i+1));
                }
            }
        }
        return elevados;
    }
    /**
     * Splits a call written name(arg) into [name, arg], choosing the name length from the first
     * letters: 'e' takes 3; 's' takes 4 before 'q', else 3; 'c' or 't' take 4 before 's', else 3;
     * 'l' takes 2 before 'n', else 3; 'a' takes 3 before 'b', else 4. The argument runs from after
     * the '(' to before the last character, taken as the closing ')'. Any other first letter gives
     * the single item [fun], which callers test for; text too short for the chosen name throws
     * StringIndexOutOfBoundsException.
     */
    private List<String> SepararEnFuncion(String fun){
        List<String> funcion = new ArrayList<String>();
        char[] chars = fun.toCharArray();
             char rango = chars[0];
            if(rango=='e'){
                funcion.add(fun.substring(0,3));
                funcion.add(fun.substring(4,fun.length()-1));
            }else
            {
                if(rango=='s'){
                    if(chars[1]=='q'){
                        funcion.add(fun.substring(0,4));
                        funcion.add(fun.substring(5,fun.length()-1));
                    }else
                    {
                        funcion.add(fun.substring(0,3));
                        funcion.add(fun.substring(4,fun.length()-1));
                    }
                }
                else{
                    if((rango=='c')||(rango=='t')) {
                        if (chars[1] == 's') {
                            funcion.add(fun.substring(0, 4));
                            funcion.add(fun.substring(5, fun.length() - 1));
                        }
                        else
                        {
                            funcion.add(fun.substring(0, 3));
                            funcion.add(fun.substring(4, fun.length() - 1));
                        }
                    }
                    else{
                        if((rango=='l')){
                            if(chars[1]=='n'){
                                funcion.add(fun.substring(0, 2));
                                funcion.add(fun.substring(3, fun.length() - 1));
                            }
                            else
                            {
                                funcion.add(fun.substring(0, 3));
                                funcion.add(fun.substring(4, fun.length() - 1));
                            }
                        }
                        else{
                            if((rango=='a') ){
                                if(chars[1]=='b'){
                                    funcion.add(fun.substring(0, 3));
                                    funcion.add(fun.substring(4, fun.length() - 1));
                                }
                                else
                                {
                                    funcion.add(fun.substring(0, 4));
                                    funcion.add(fun.substring(5, fun.length() - 1));
                                }
                            }
                            else{
                                funcion.add(fun);
                            }

                        }
                    }
                }
            }


        return funcion;
    }


    /**
     * Differentiates fun with respect to x one term at a time, copying the sign entries between
     * results. The output is raw text with many parentheses and untouched zeros, meant to be
     * cleaned and simplified afterwards: a term without x becomes "0", so "x-3" gives "1-0". A
     * single factor is dispatched on its shape; a product is split at its first top-level '*' for
     * the product rule, and a term with only '/' goes to the quotient rule.
     */
    public String Derivar(String fun){
        List<String> sumandos = SepararEnSumandos(fun);
        String texto_final = "";
        for(int i=0; i < sumandos.size(); i++){
            Log.d("sumandos","_ "+sumandos.get(i));
            if(!sumandos.get(i).equals("+") && !sumandos.get(i).equals("-")){
                if (EsNumero(sumandos.get(i))){
                    texto_final = texto_final + DerivadaConstante();
                }
                else{
                    List<String> productos = SepararEnProductosTotales(sumandos.get(i));
                    if(productos.size()==1){
                        Log.d("productos","_ "+productos.get(0));
                        // A bare "x" is treated as 1*x^1, which DerivadaPolinomica turns into "1".
                        switch(productos.get(0)){
                            case "x":
                                texto_final = texto_final + DerivadaPolinomica("1", "1");
                                break;
                            default:
                                List<String> elevados = SepararEnElevado(productos.get(0));
                                if(elevados.size()==1){
                                    Log.d("elevados","_ "+elevados.get(0));
                                    // A bracketed factor is differentiated inside and bracketed
                                    // again; the inner text is taken from the first to the last
                                    // character, so the factor must be one group end to end.
                                    if(elevados.get(0).indexOf("(")==0){
                                        texto_final = texto_final + "(" + Derivar(elevados.get(0).substring(1, elevados.get(0).length() - 1)) + ")";
                                    }
                                    else{
                                        // Any other unpowered factor is read as a name(arg) call
                                        // and goes through the chain rule in DerivadaFuncion.
                                        List<String> funcion = SepararEnFuncion(elevados.get(0));
                                        Log.d("funciones","_ "+funcion.get(0));
                                        Log.d("funciones","_ "+funcion.get(1));
                                        texto_final = texto_final + DerivadaFuncion(funcion.get(0), funcion.get(1));
                                    }
                                }
                                else{
                                    Log.d("elevados","_ "+elevados.get(0));
                                    Log.d("elevados","_ "+elevados.get(1));
                                    // Powers are classified by their text: the literal base
                                    // "exp(1)" is e^u, base "x" with a constant exponent is the
                                    // power rule, a constant base is a^u, a constant exponent is
                                    // u^n, and anything else uses the general f^g rule, bracketed
                                    // because its result is a sum.
                                    switch(elevados.get(0)){
                                        case "exp(1)":
                                            texto_final = texto_final+DerivadaExponencial(elevados.get(1));
                                            break;
                                        case "x":
                                            // x to a constant power uses the power rule with
                                            // coefficient 1: "x^3" gives "3x^2", and "x^(1/2)"
                                            // keeps its exponent as text, giving "1*1/2x^(1/2-1)".
                                            if(EsNumero(elevados.get(1))){
                                                texto_final=texto_final+DerivadaPolinomica("1", elevados.get(1));
                                                break;
                                            }
                                            else{
                                                texto_final = texto_final + "(" + DerivadaFuncionElevadaFuncion(elevados.get(0), elevados.get(1)) + ")";
                                                break;
                                            }

                                        default:
                                            if (EsNumero(elevados.get(0))) {
                                                texto_final = texto_final + DerivadaNumeroElevadoFuncion(elevados.get(0), elevados.get(1));
                                            } else {
                                                if (EsNumero(elevados.get(1))) {
                                                    texto_final = texto_final + DerivadaFuncionElevadaNumero(elevados.get(0), elevados.get(1));
                                                }
                                                else{
                                                    texto_final = texto_final + "(" + DerivadaFuncionElevadaFuncion(elevados.get(0), elevados.get(1)) + ")";
                                                }
                                            }
                                            break;
                                    }
                                }
                        }
                    }
                    else{
                        // Product rule at the first top-level '*': everything before it is f and
                        // everything after, still joined with its operators, is g, so "2*x*sin(x)"
                        // gives f "2" and g "x*sin(x)", and DerivadaProducto recurses on g. j is
                        // pushed past the end so only that first '*' is used.
                        boolean encontrado=false;
                        for(int j=0; j<productos.size();j++){
                            if(productos.get(j).equals("*")){
                                String primer_producto="";
                                for(int k=0; k<j;k++){primer_producto=primer_producto+productos.get(k);}
                                j=j+1;
                                String segundo_producto="";
                                for(int k=j; k<productos.size();k++){segundo_producto=segundo_producto+productos.get(k);}
                                texto_final = texto_final + "(" + DerivadaProducto(primer_producto, segundo_producto) + ")";
                                j=productos.size();
                                encontrado=true;
                            }
                        }
                        // No '*' means the term holds only divisions; SepararEnProducto splits at
                        // the first '/', so "1/x" goes to DerivadaCociente("1", "x").
                        if(encontrado==false){
                            List<String> arrProd = SepararEnProducto(sumandos.get(i));
                            texto_final = texto_final + DerivadaCociente(arrProd.get(0),arrProd.get(2));
                        }
                    }
                }
            }
            else{
                texto_final = texto_final + sumandos.get(i);
            }
        }
        // A copied sign entry can meet a derivative that starts with its own sign, as "-" before
        // "-2x^(-3)"; the pairs are folded into single signs.
        texto_final=texto_final.replace("--","+").replace("++","+").replace("-+","-").replace("+-","-");
        return texto_final;
    }
    /**
     * Derivative of a*x^b as text, trying progressively looser readings of a and b. With both int
     * literals: (1,1) gives "1", b 0 gives "0", b 1 gives a, b 2 gives "2x" for a 1, b 3 gives
     * "3x^2", and a negative b brackets the new exponent, (1,-2) giving "-2x^(-3)". Coefficient
     * and x are written side by side without '*'; AnadirAsteriscosCoeficientesPolinomio inserts it
     * later. A leading '(' on b is stripped first, so "(-2)" works like "-2".
     */
    public String DerivadaPolinomica(String a, String b){
        if(b.indexOf("(")==0){
            b=b.substring(1, b.length()-1);
        }
        try{
            int x = Integer.parseInt(a);
            int y = Integer.parseInt(b);
            if((x==1)&&(y==1)){
                return "1";
            }
            else{
                if (y==0){
                    return DerivadaConstante();
                }
                else{
                    if (y==1){
                        return a;
                    }
                    else{
                        if(y==2){
                            return x * y+"x";
                        }else
                        {
                            if(y>0) {
                                return x * y + "x^" + (y - 1);
                            }
                            else{
                                return x * y + "x^(" + (y - 1) + ")";
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e){
            // Fallback when b is not an int literal but a is: b is evaluated numerically, so "4/2"
            // counts as 2 and follows the same cases as above; a value that is not whole keeps b
            // as text.
            try{
                int x = Integer.parseInt(a);
                double y=CalcularValor("1",b);
                int z = (int) y;
                if(y==z) {
                    if ((x == 1) && (z == 1)) {
                        return "1";
                    } else {
                        if (z == 0) {
                            return DerivadaConstante();
                        } else {
                            if (z == 1) {
                                return a;
                            } else {
                                if (z == 2) {
                                    return x * z + "x";
                                } else {
                                    if (z > 0) {
                                        return x * z + "x^" + (z - 1);
                                    } else {
                                        return x * z + "x^(" + (z - 1) + ")";
                                    }
                                }
                            }
                        }
                    }
                }
                else{
                    // A value that is not whole is kept as text: a = "1", b = "1/2" gives
                    // "1*1/2x^(1/2-1)", and b = "-1/2" gives "1*(-1/2)*x^(-1/2-1)".
                    return  ""+x+"*"+(b.indexOf("-")==0 ? "("+b+")*" : b)+"x^("+b+"-1)";
                }
            }
            catch (Exception e1){
                // Fallback when a is not an int literal but b is: a whole numeric value of a is
                // used as the coefficient; otherwise a stays as text beside the integer factor, so
                // a "pi" with b 3 gives "3*pix^2". If neither a nor b parses as an int, the result
                // is the empty string.
                try
                {
                    int y = Integer.parseInt(b);
                    double x=CalcularValor("1",a);
                    int z = (int) x;
                    if(x==z) {
                        if ((z == 1) && (y == 1)) {
                            return "1";
                        } else {
                            if(y==0){
                                return DerivadaConstante();
                            }
                            else {
                                if (y == 1) {
                                    return a;
                                } else {
                                    if (y == 2) {
                                        return z * y + "x";
                                    } else {
                                        if (y > 0) {
                                            return z * y + "x^" + (y - 1);
                                        } else {
                                            return z * y + "x^(" + (y - 1) + ")";
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else{
                        if(y==0){
                            return DerivadaConstante();
                        }
                        else {
                            if (y == 1) {
                                return a + "x";
                            } else {
                                if (y == 2) {
                                    return "2" + a+"x";
                                } else {
                                    if (y > 0) {
                                        return y+"*"+a + "x^" + (y - 1);
                                    } else {
                                        return y+"*"+a + "x^(" + (y - 1) + ")";
                                    }
                                }
                            }
                        }

                    }
                }
                catch (Exception e2){
                    return "";
                }

            }
        }
    }

    /**
     * Chain rule for a named one-argument function: each case multiplies or divides the outer
     * derivative by Derivar(argumento) in parentheses and repeats the argument text inside the new
     * calls, so "sin" with "x^2" gives "(2x)*cos(x^2)". A negative outer derivative is written
     * (-(u')), keeping the '-' inside one factor. "exp" delegates to DerivadaExponencial, and an
     * unrecognised name returns "".
     */
    public String DerivadaFuncion(String nombre, String argumento){
        switch(nombre){

            case "sin":return  "("+Derivar(argumento)+")"+"*"+"cos("+argumento+")";
            case "cos":return  "("+"-"+"("+Derivar(argumento)+")"+")"+"*"+"sin("+argumento+")";
            case "tan":return "("+Derivar(argumento)+")"+"*"+"(sec("+argumento+"))^"+"2";
            case "csec":return "("+"-"+"("+Derivar(argumento)+")"+")"+"*"+"csec("+argumento+")"+"*"+"cot("+argumento+")";
            case "sec":return "("+Derivar(argumento)+")"+"*"+"tan("+argumento+")"+"*"+"sec("+argumento+")";
            case "cot":return "("+"-"+"("+Derivar(argumento)+")"+")"+"*"+"(csec("+argumento+"))^"+"2";

            case "asin":
                return "("+Derivar(argumento)+")"+"/sqrt("+"1-("+argumento+")^2)";
            case "acos":
                return "("+"-"+"("+Derivar(argumento)+")"+")"+"/sqrt("+"1-("+argumento+")^2)";
            case "atan":
                return "("+Derivar(argumento)+")"+"/"+ "("+"1+("+argumento+")^2)";

            case "exp":return DerivadaExponencial(argumento);
            case "log":return "("+"("+Derivar(argumento)+")"+"*log("+"exp("+"1))"+")/"+"("+argumento+")";
            case "ln":return "("+Derivar(argumento)+")"+"/"+"("+argumento+")";
            case "sqrt":return "("+Derivar(argumento)+")"+"/"+"(2*sqrt("+argumento+"))";
            case "abs":return "("+Derivar(argumento)+")"+"*"+"("+argumento+")"+"/"+"abs("+argumento+")";


            default: return "";
        }
    }

    /**
     * General rule for f^g, returned as (f')*(g)*(f)^(g-1)+(g')*ln(f)*(f)^(g), covering base and
     * exponent that both depend on x. Each side is first unwrapped when it starts with '(' and,
     * read whole, has no top-level '*', '/' or '^', so "(x+1)" is handled as x+1.
     */
    public String DerivadaFuncionElevadaFuncion(String fun, String exp) {
        if(fun.indexOf("(")==0 && SepararEnProducto(fun).size()==1 && SepararEnElevado(fun).size()==1){
            fun=fun.substring(1,fun.length()-1);
        }
        if(exp.indexOf("(")==0 && SepararEnProducto(exp).size()==1 && SepararEnElevado(exp).size()==1){
            exp=exp.substring(1,exp.length()-1);
        }

        // g-1 is written without evaluating g: each summand that parses as an int moves one step,
        // down at the start or after '+' and up after '-', so "x+3" gives "x+2" and "-3" gives
        // "-4". When no summand is an int, "-1" is appended, turning "x" into "x-1".
        List<String> elevados = SepararEnSumandos(exp);
        boolean es_unidad=false;
        String nuevo_exp="";
        for(int i=0; i < elevados.size(); i++) {
            try{
                if(i>0) {
                    if (elevados.get(i - 1).equals("-")) {
                        nuevo_exp = nuevo_exp + (Integer.parseInt(elevados.get(i)) + 1);
                        es_unidad = true;
                    } else {
                        nuevo_exp = nuevo_exp + (Integer.parseInt(elevados.get(i)) - 1);
                        es_unidad = true;
                    }
                }
                else{
                    nuevo_exp = nuevo_exp + (Integer.parseInt(elevados.get(i)) - 1);
                    es_unidad = true;
                }
            }
            catch (Exception exception){
                nuevo_exp=nuevo_exp+elevados.get(i);
            }

        }
        if (es_unidad==false){
            nuevo_exp=exp+"-1";
        }

        return "(" + Derivar(fun) + ")" + "*" +"("+exp + ")"+ "*" +"("+fun + ")^"+"(" + nuevo_exp + ")" + "+" +
                "(" + Derivar(exp) + ")" + "*" +"ln("+ fun + ")" + "*" + "(" + fun + ")^"+"("+exp+")";


    }
    /**
     * Chain rule for exp(u): (u')*exp(u), with u kept exactly as given.
     */
    public String DerivadaExponencial(String exp_entre){

        return "("+Derivar(exp_entre)+")"+"*"+"exp("+exp_entre+")";
    }

    /**
     * Derivative of a^u for a constant base a: (u')*ln(a)*(a)^u. The base is evaluated once: a
     * whole value replaces the text in both places, so "4/2" is written as 2; a value equal to
     * Math.E drops the ln factor; anything else keeps the original text. The exponent comes from
     * SepararEnElevado, where a compound exponent is already in parentheses, so it is appended as
     * given.
     */
    public String DerivadaNumeroElevadoFuncion(String numero, String funcion){
        double value = CalcularValor("1",numero);
        int number = (int) value;
        if (value==number) {
                return "(" + Derivar(funcion) + ")" + "*" + "ln(" + number + ")" + "*" + "(" + number + ")^" + funcion;
        }
        else{
            if (value==Math.E){
                return "(" + Derivar(funcion) + ")" + "*" + "(" + numero + ")^" + funcion;
            }
            else{
                return "(" + Derivar(funcion) + ")"+"*"+ "ln("+numero+")" + "*" + "(" + numero + ")^" + funcion;
            }
        }
    }
    /**
     * Power rule for u^n with constant n: n*(u')*(u)^(n-1), where n 0 gives "0", n 1 gives u'
     * alone and n 2 writes the power as plain (u). A negative n brackets the new exponent: u
     * "x+1", n -2 gives "(-2)*(1+0)*(x+1)^(-3)". A non-int n is evaluated and, if whole, follows
     * the same cases; otherwise it stays symbolic, "1/2" giving "(1/2)*(u')*(u)^(1/2-1)".
     */
    public String DerivadaFuncionElevadaNumero(String funcion, String numero){
        if(numero.indexOf("(")==0){
            numero=numero.substring(1,numero.length()-1);
        }
        try {
            int num = Integer.parseInt(numero);

            if (num==0){
                return DerivadaConstante();
            }
            else{
                if (num==1){
                    return Derivar(funcion);
                }
                else{
                    if (num==2){
                        return num+"*"+"("+Derivar(funcion)+")"+"*"+"("+funcion+")";
                    }
                    else {
                        if (num > 0) {
                            return "(" + num + ")" + "*" + "(" + Derivar(funcion) + ")" + "*" + "(" + funcion + ")^" + (num - 1);
                        } else {
                            return "(" + num + ")" + "*" + "(" + Derivar(funcion) + ")" + "*" + "(" + funcion + ")^" + "(" + (num - 1) + ")";
                        }
                    }
                }
            }
        }
        catch (Exception e){
            double w=CalcularValor("1",numero);
            int z = (int) w;
            if(w==z) {

                if(z==0){
                    return DerivadaConstante();
                }
                else {
                    if (z == 1) {
                        return Derivar(funcion);
                    } else {
                        if (z == 2) {
                            return z + "*" + "(" + Derivar(funcion) + ")" + "*" + "(" + funcion + ")";
                        } else {
                            if (z > 0) {
                                return "(" + z + ")" + "*" + "(" + Derivar(funcion) + ")" + "*" + "(" + funcion + ")^" + (z - 1);
                            } else {
                                return "(" + z + ")" + "*" + "(" + Derivar(funcion) + ")" + "*" + "(" + funcion + ")^" + "(" + (z - 1) + ")";
                            }
                        }
                    }
                }
            }
            else{
                return "("+numero+")" + "*" + "(" + Derivar(funcion) + ")" + "*" + "(" + funcion + ")^" + "(" + numero+"-1)";

            }
        }
    }
    /**
     * Product rule with shortcuts: a constant f gives "(f)*(g')", a constant g gives "g*(f')",
     * otherwise "(f')*g+(f)*(g')". f loses its outer parenthesis first when it starts with '(' and
     * has no top-level '^'; g is never unwrapped, and Derivar handles a bracketed g itself. f "2"
     * with g "x^2" gives "(2)*(2x)".
     */
    public String DerivadaProducto(String f,String g) {
        if (f.indexOf("(")==0 && SepararEnElevado(f).size()==1){
            f=f.substring(1, f.length()-1);
        }
        if (EsNumero(f)){
            return "("+f+")"+"*"+"("+Derivar(g)+")";
        }
        else{
            if (EsNumero(g)){
                return g+"*"+"("+Derivar(f)+")";
            }
            else{
                return "("+Derivar(f)+")"+"*"+g+"+"+"("+f+")"+"*"+"("+Derivar(g)+")";
            }
        }
    }

    /**
     * Quotient rule for arg1/arg2 as text: a constant denominator gives "(u')/(v)"; otherwise the
     * numerator is -c*(v') when u is a constant c, or (u')*(v)-(u)*(v') in general, over the
     * squared denominator, so "1/x" gives "-1*(1)/(x)^2". arg2 is unwrapped when it begins with
     * '(' and ends with ')'.
     */
    public String DerivadaCociente(String arg1, String arg2){
        if (arg2.indexOf("(")==0 && arg2.lastIndexOf(")")==arg2.length()-1){
            arg2 = arg2.substring(1, arg2.length() - 1);
        }
        if(EsNumero(arg2)){
            return "("+Derivar(arg1)+")"+"/"+"("+arg2+")";
        }
        else{
            // Square of the denominator
            String denominador;
            List<String> sum_elevado = SepararEnElevado(arg2);
            if(sum_elevado.size()==1){
                denominador = "("+arg2+")^2";
            }
            else{
                // For a power v = b^n with a bracketed base the exponent is doubled instead of
                // squaring the whole power: "(x+1)^3" gives "(x+1)^(6)" and "(x+1)^y" gives
                // "(x+1)^(2*(y))". A base without parentheses, as in "x^3", falls back to
                // "(x^3)^2".
                String base = sum_elevado.get(0);
                String exponente = sum_elevado.get(1);
                if(exponente.indexOf("(")==0){exponente=exponente.substring(1, exponente.length()-1);}
                if (base.indexOf("(")==0){
                    base=base.substring(1,base.length()-1);
                    if(EsNumeroEntero(exponente)){
                        int arg = Integer.parseInt(exponente);
                        denominador = "("+base+")^("+(arg*2)+")";
                    }
                    else{
                        denominador = "("+base+")^(2*("+exponente+"))";
                    }
                }
                else{
                    denominador = "("+arg2+")^"+2;
                }

            }
            if(EsNumero(arg1)){
                return "-"+arg1+"*"+"("+Derivar(arg2)+")"+"/"+denominador;
            }
            else{
                return "("+"("+Derivar(arg1)+")"+"*"+"("+arg2+")"+"-"+"("+arg1+")"+"*"+"("+Derivar(arg2)+")"+")"+"/"+denominador;
            }
        }
    }
    /**
     * Rewrites a power tower used as an exponent: the pieces split off by successive
     * SepararEnElevado calls are joined left to right with '*' when either side of a link has no
     * x, and with '^' otherwise. "2^3" becomes "2*3" and is simplified through SimplificarYOperar,
     * with a leading '+' added for the call and removed by QuitarSignoMAS; "x^x" keeps its '^'.
     * Text without a top-level '^' is returned unchanged.
     */
    public String CalcularExponente(String exponente){
        Log.d(exponente, "RECIBOdevuelvo ESTE EXPONENTEeeeeeeeeeeeeeeeeeeeeeee!!");
        List<String> exponentes=SepararEnElevado(exponente);
        if(exponentes.size()>1){
            String base=exponentes.get(0);
            List<String> nuevo_exp=SepararEnElevado(exponentes.get(1));
            String newf=base;
            while(nuevo_exp.size()>1){
                if(EsNumero(base)||EsNumero(nuevo_exp.get(0))){
                    newf=newf+"*"+nuevo_exp.get(0);
                }
                else{
                    newf=newf+"^"+nuevo_exp.get(0);
                }
                nuevo_exp=SepararEnElevado(nuevo_exp.get(1));
                base = nuevo_exp.get(0);
            }
            if(EsNumero(base)||EsNumero(nuevo_exp.get(0))){
                newf=newf+"*"+nuevo_exp.get(0);
            }
            else{
                newf=newf+"^"+nuevo_exp.get(0);
            }
            // newf is always built by concatenation here, so this reference comparison with
            // exponente is true on every path and the simplification always runs.
            if(newf!=exponente){
                newf = QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(newf)));
            }
            Log.d(newf, "DEVUELVO ESTE EXPONENTEeeeeeeeeeeeeeeeeeeeeeee!!");
            return newf;
        }
        return exponente;
    }
    /**
     * Evaluates function calls inside one factor through ResultadoFuncion. For a power, each side
     * that SepararEnFuncion recognises as name(arg) is replaced, and a replaced exponent is
     * bracketed: "sin(0)^2" becomes "0^2" and "x^ln(1)" becomes "x^(0)". A factor with no call is
     * returned unchanged.
     */
    public String SimplificarDentroFuncion(String fun){
        List<String> elevados = SepararEnElevado(fun);
        if (elevados.size()!=1){
            List<String> funcion1 =SepararEnFuncion(elevados.get(0));
            List<String> funcion2 =SepararEnFuncion(elevados.get(1));
            if(funcion1.size()==1 && funcion2.size()==1 ){
                return fun;
            }
            if(funcion1.size()==1 ){
                return elevados.get(0)+"^("+ResultadoFuncion(funcion2.get(0),funcion2.get(1))+")";
            }
            if(funcion2.size()==1 ){
                return ResultadoFuncion(funcion1.get(0),funcion1.get(1))+"^"+elevados.get(1);
            }
            return ResultadoFuncion(funcion1.get(0),funcion1.get(1))+"^("+ResultadoFuncion(funcion2.get(0),funcion2.get(1))+")";
        }

        List<String> funcion = SepararEnFuncion(fun);
        if(funcion.size()==1){
            return fun;
        }
        else{return ResultadoFuncion(funcion.get(0),funcion.get(1));}


    }

    /**
     * Gives exact values for a few literal arguments, cancels a function applied to its own
     * inverse in either order, and otherwise rebuilds the call around the simplified argument.
     * Literal checks compare the whole argument text, so "0" and "pi/2" match but "2*0" does not.
     * cos with "acos(x+1)" reads the inner call through SepararEnFuncion and returns the
     * simplified "x+1".
     */
    public String ResultadoFuncion(String fun, String arg){
        switch(fun)
        {
            case "cos":
                if (arg.equals("0")) {
                    return "1";
                }
                else{
                    if ((arg.equals("pi"))||(arg.equals("-pi"))) {
                        return "-1";
                    }
                    else{
                        if((arg.equals("pi/2"))||(arg.equals("-pi/2"))){
                            return "0";
                        }
                        else{
                            if((arg.indexOf("acos"))==0){
                                List<String> arg_f= SepararEnFuncion(arg);
                                return QuitarSignoMAS(SimplificarYOperar(arg_f.get(1)));
                            }
                            else{
                                return fun+"("+QuitarSignoMAS(SimplificarYOperar(arg))+")";
                            }
                        }
                    }
                }
            case "sin":
                if ((arg.equals("0"))||(arg.equals("pi"))||(arg.equals("-pi"))) {
                    return "0";
                }
                else{
                    if((arg.equals("pi/2"))||(arg.equals("-pi/2"))){
                        return arg.equals("pi/2") ? "1" : "-1";
                    }
                    else{
                        if((arg.indexOf("asin"))==0){
                            List<String> arg_f= SepararEnFuncion(arg);
                            return QuitarSignoMAS(SimplificarYOperar(arg_f.get(1)));
                        }
                        else{
                            return fun+"("+QuitarSignoMAS(SimplificarYOperar(arg))+")";
                        }
                    }
                }
            case "ln":
                if (arg.equals("1")) {
                    return "0";
                }
                else{
                    if(arg.equals("e")){
                        return "1";
                    }
                    return fun+"("+QuitarSignoMAS(SimplificarYOperar(arg))+")";
                }
            case "tan":
                if (arg.equals("0")) {
                    return "0";
                }
                else{
                    if(arg.equals("pi/4")){
                        return "1";
                    }
                    else{
                        if(arg.equals("-pi/4")){
                            return "-1";
                        }
                        else{
                            if((arg.indexOf("atan"))==0){
                                List<String> arg_f= SepararEnFuncion(arg);
                                return QuitarSignoMAS(SimplificarYOperar(arg_f.get(1)));
                            }
                            else{
                                return fun+"("+QuitarSignoMAS(SimplificarYOperar(arg))+")";
                            }
                        }
                    }
                }
            case "acos":
                if((arg.indexOf("cos"))==0){
                    List<String> arg_f= SepararEnFuncion(arg);
                    return QuitarSignoMAS(SimplificarYOperar(arg_f.get(1)));
                }
                return fun+"("+QuitarSignoMAS(SimplificarYOperar(arg))+")";
            case "asin":
                if((arg.indexOf("sin"))==0){
                    List<String> arg_f= SepararEnFuncion(arg);
                    return QuitarSignoMAS(SimplificarYOperar(arg_f.get(1)));
                }
                return fun+"("+QuitarSignoMAS(SimplificarYOperar(arg))+")";
            case "atan":
                if((arg.indexOf("tan"))==0){
                    List<String> arg_f= SepararEnFuncion(arg);
                    return QuitarSignoMAS(SimplificarYOperar(arg_f.get(1)));
                }
                return fun+"("+QuitarSignoMAS(SimplificarYOperar(arg))+")";
            case "log":
                if (arg.equals("1")) {
                    return "0";
                }
                else{
                    if(arg.equals("10")){
                        return "1";
                    }
                    return fun+"("+QuitarSignoMAS(SimplificarYOperar(arg))+")";
                }

            // This case does not return on every path. When no exact root is found it falls
            // through into default and is rebuilt as sqrt(simplified argument). A power of one
            // factor with an even integer exponent loses the root: "x^4" gives "(x)^2" and "x^2"
            // gives "x". An exact root of a whole number comes back as a whole number.
            case "sqrt":
                // A negative or non-square int leaves these checks without returning and reaches
                // the default rebuild, so "8" gives "sqrt(8)" and "-4" gives "sqrt(-4)".
                if(EsNumeroEntero(arg)){
                    int radicando=Integer.parseInt(arg);
                    if (radicando>=0){
                        if(Math.sqrt(radicando)==(int)Math.sqrt(radicando)){
                            return Integer.toString((int)Math.sqrt(radicando));
                        }
                    }
                }
                else{
                    List<String> nuevo_arg=SepararEnSumandos(arg);
                    // Only one term, optionally signed, is tested for an even power, and its base
                    // must have no top-level '*' or '/': "(2*x)^2" gives "(2*x)", while "2*x^2"
                    // fails the test and falls to the default rebuild.
                    if(nuevo_arg.size()<=2){
                        List<String> sum_elevado = SepararEnElevado(arg);
                        if(sum_elevado.size()!=1 && EsNumeroEntero(sum_elevado.get(1)) && SepararEnProducto(sum_elevado.get(0)).size()==1){
                            int num =Integer.parseInt(sum_elevado.get(1));
                            if(num%2==0){
                                int sol = num/2;
                                if(sol==1){
                                    return sum_elevado.get(0);
                                }
                                else{
                                    return "("+sum_elevado.get(0)+")^"+sol;
                                }
                            }
                        }
                    }
                }
            default:
                return fun+"("+QuitarSignoMAS(SimplificarYOperar(arg))+")";
        }

    }


    /**
     * Simplifies eq and returns text that starts with its sign, which callers such as
     * CalcularExponente and ResultadoFuncion strip with QuitarSignoMAS. One pass folds each term's
     * factors: zero factors, integer products and quotients, integer powers, and repeated bases
     * with their exponents, then reorders factors with OrdenarFuncion. The cleaned result is fed
     * back in until it equals the prepared input, and only at that fixed point are like terms
     * added.
     */
    public String SimplificarYOperar(String eq){
        // Divisors are moved to the end of each term first, so the factor loops below meet every
        // '*' factor before any '/' factor.
        String ecuacion_anterior = ColocarEcuacion(eq);
        // AnadirSignoMAS guarantees a sign entry before the first term, so after the split every
        // term sits at an odd index with its sign at i-1, which the code below reads and rewrites
        // freely. The '*' insertion turns "2x" from DerivadaPolinomica into "2*x".
        eq=AnadirAsteriscosCoeficientesPolinomio(AnadirSignoMAS(ecuacion_anterior));
        if(eq.equals(""))eq="+0";
        Log.d("Empezamos a  SimplificarYOperar", "_"+eq);
        List<String> Sumandos = SepararEnSumandos(eq);
        String TextoCadena = "";

        for (int i = 0; i < Sumandos.size(); i++) {
            Log.d("Sumando SimplificarYOperar", "_"+Sumandos.get(i));
            if (!Sumandos.get(i).equals("+") && !Sumandos.get(i).equals("-")) {
                List<String> Productos = SepararEnProductosTotales(Sumandos.get(i));
                for (int j=0; j<Productos.size(); j++){
                    Log.d(Productos.get(j),"PRODUCTOS");
                    // A literal "0" factor zeroes the whole term; re-splitting "0" leaves one
                    // item, which ends this loop.
                    if(Productos.get(j).equals("0")){
                        Sumandos.set(i,"0");
                        Productos = SepararEnProductosTotales(Sumandos.get(i));
                    }
                    else if (!Productos.get(j).equals("*") && !Productos.get(j).equals("/")) {
                        // Function calls inside the factor are evaluated first, so "cos(0)" enters
                        // the folding below as "1".
                        Productos.set(j,SimplificarDentroFuncion(Productos.get(j)));
                        List<String> nuevo_elevado = SepararEnElevado(Productos.get(j));
                        String base;
                        String exponente;
                        // Per-factor state for factor j: base_entera and exp_entero hold int
                        // values, productoFull_b marks an int base, productoFull_e an int
                        // exponent, and ExponenteRoto marks that a side was simplified and the
                        // factor text must be rebuilt.
                        int base_entera = 0;
                        int exp_entero = 0;
                        boolean productoFull_b = false;
                        boolean productoFull_e = false;
                        boolean ExponenteRoto = false;
                        // A power: each side is classified as an int literal, a bracketed group
                        // that is simplified recursively, or other text left as is.
                        if (nuevo_elevado.size() == 2) {
                            base = nuevo_elevado.get(0);
                            Log.d(base,"ESTA ES LA BASE");
                            exponente = nuevo_elevado.get(1);
                            if(EsNumeroEntero(base)){
                                base_entera = (int) CalcularValor("1", base);
                                if (Sumandos.get(i-1).equals("-")){base_entera= -base_entera;}
                                productoFull_b=true;
                            }
                            else if ((base.indexOf("(")==0) && (base.lastIndexOf(")")==base.length()-1)){
                                // The bracketed base is simplified without its brackets, a sign
                                // being added for the recursive call and removed afterwards, so
                                // "(2+1)" comes back as "3".
                                base=QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(base.substring(1, base.length()-1))));
                                ExponenteRoto=true;
                            }
                            Log.d(base,"ESTA ES LA BASE ahoraaaaaaaaaa!!");
                            Log.d(exponente,"ESTE  ES EL EXPONENTE1");
                            if (EsNumeroEntero(exponente)){
                                exp_entero = (int) CalcularValor("1", exponente);
                                productoFull_e=true;
                            }
                            else if ((exponente.indexOf("(")==0) && (exponente.lastIndexOf(")")==exponente.length()-1)){
                                // The bracketed exponent is simplified with its brackets kept; the
                                // recursive pass treats it as one bracketed factor, opens it and
                                // returns, for example, "3" for "(2+1)".
                                exponente=QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(exponente)));
                                ExponenteRoto=true;
                            }
                            // An exponent that is itself a power, not in parentheses, is flattened
                            // by CalcularExponente. For the factor "x^2^3" the exponent "2^3"
                            // becomes "2*3" before simplification, so the tower is read as
                            // (x^2)^3; "x^(x^2)" keeps its exponent.
                            else if(exponente.indexOf("^")!=-1){
                                String exp =CalcularExponente(exponente);
                                if (exponente.equals(exp)==false){
                                    exponente =exp;
                                    ExponenteRoto =true;
                                }
                            }
                            Log.d(exponente,"ESTE  ES EL EXPONENTE ahoraaaaaaaaaaaaaaaaaa!!");
                            // When both sides are now ints the factor is evaluated numerically
                            // from its text, "2^3" becoming "8". A negative value flips the term's
                            // sign entry and only the magnitude is stored, so "(-2)^3" gives -8, a
                            // flipped sign and the factor "8". The exponent becomes 1 so the
                            // factor can fold with other ints.
                            if (EsNumeroEntero(base) && EsNumeroEntero(exponente)) {
                                base_entera = (int) CalcularValor("1", Productos.get(j));
                                if(base_entera<0){
                                    if (Sumandos.get(i-1).equals("+")){
                                        Sumandos.set(i-1,"-");
                                    }
                                    else{
                                        Sumandos.set(i-1,"+");
                                    }
                                    base_entera= -base_entera;
                                }
                                base = Integer.toString(base_entera);
                                Productos.set(j,base);
                                exponente="1";
                                exp_entero=1;
                                productoFull_e=true;
                            }
                            else if(ExponenteRoto) {
                                // A simplified side forces a rebuild with both sides bracketed;
                                // later cleanup removes brackets that are not needed.
                                Productos.set(j, "(" + base + ")" + "^" + "(" + exponente + ")");
                            }
                        }
                        else{
                            // Not a power: the factor counts as base^1, so exponent 1 and
                            // productoFull_e are set for the same-base rule below.
                            base=Productos.get(j);
                            if (EsNumeroEntero(base)) {
                                base_entera = (int) CalcularValor("1", base);
                                if(Sumandos.get(i-1).equals("-")){base_entera= -base_entera;}
                                productoFull_b=true;
                            }else if((base.indexOf("(")==0) && (base.lastIndexOf(")")==base.length()-1)){
                                base=QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(base.substring(1, base.length()-1))));
                                ExponenteRoto=true;
                            }
                            if(ExponenteRoto) {
                                Productos.set(j, "("+base+")");
                            }
                            exponente="1";
                            exp_entero=1;
                            productoFull_e=true;
                        }
                        Log.d("BASE Y EXPONENTE","_"+base+":"+exponente);

                        // These are declared outside the k loop, so a value set for an earlier k
                        // stays until a later factor overwrites it.
                        int base_entera2=0, exp_entero2=0;

                        // Compares factor j with every later factor k, skipping operator items;
                        // Productos.get(k-1) is the operator joining them. Factor k is normalised
                        // with the same rules as factor j, except that an int base does not take
                        // the term's sign here.
                        for (int k=j+2; k<Productos.size(); k++){
                            if(!Productos.get(k).equals("*") && !Productos.get(k).equals("/")){
                                String base2,exponente2;
                                boolean productoFull_b2=false;
                                boolean productoFull_e2=false;
                                boolean ExponenteRoto2=false;
                                List<String> nue_elevado2 = SepararEnElevado(Productos.get(k));
                                if (nue_elevado2.size() == 2) {
                                    Log.d("entro por base exponente","_"+Productos.get(k));
                                    base2 = nue_elevado2.get(0);
                                    exponente2 = nue_elevado2.get(1);
                                    if(EsNumeroEntero(base2)){
                                        base_entera2 = (int) CalcularValor("1", base2);
                                        Log.d("ENTERO","_"+base_entera2);
                                        productoFull_b2=true;
                                    }
                                    else if (base2.indexOf("(")==0 && (base2.lastIndexOf(")")==base2.length()-1)){
                                        base2=QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(base2.substring(1, base2.length()-1))));
                                        ExponenteRoto2=true;
                                    }
                                    if(EsNumeroEntero(exponente2)){
                                        exp_entero2 = (int) CalcularValor("1", exponente2);
                                        productoFull_e2=true;
                                    }
                                    else if (exponente2.indexOf("(")==0 && (exponente2.lastIndexOf(")")==exponente2.length()-1)){
                                        exponente2=QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(exponente2)));
                                        ExponenteRoto2=true;
                                    }
                                    else if(exponente2.indexOf("^")!=-1){
                                        String exp2 =CalcularExponente(exponente2);
                                        if (exponente2.equals(exp2)==false){
                                            exponente2 =exp2;
                                            ExponenteRoto2 =true;
                                        }
                                    }
                                    if (EsNumeroEntero(base2) && EsNumeroEntero(exponente2)){
                                        base_entera2 = (int) CalcularValor("1", Productos.get(k));
                                        if (base_entera2<0) {
                                            if (Sumandos.get(i - 1).equals("+")) {
                                                Sumandos.set(i - 1, "-");
                                            }
                                            else {
                                                Sumandos.set(i - 1, "+");
                                            }
                                            base_entera2=-base_entera2;
                                        }
                                        base2 = Integer.toString(base_entera2);
                                        Productos.set(k,base2);
                                        exponente2="1";
                                        exp_entero2=1;
                                        productoFull_e2=true;
                                    }
                                    else if(ExponenteRoto2) {
                                        Productos.set(k,"("+base2+")"+"^"+"("+exponente2+")");
                                    }
                                }
                                else{
                                    Log.d("NO entro por base exponente","_"+Productos.get(k));
                                    base2=Productos.get(k);
                                    if(EsNumeroEntero(base2)){
                                        base_entera2 = (int) CalcularValor("1", base2);
                                        Log.d("ENTERO 2","_"+base_entera2);
                                        productoFull_b2=true;
                                    }
                                    else if((base2.indexOf("(")==0) && (base2.lastIndexOf(")")==base2.length()-1)){
                                        base2=QuitarSignoMAS(SimplificarYOperar(AnadirSignoMAS(base2.substring(1, base2.length()-1))));
                                        ExponenteRoto2=true;
                                    }
                                    if(ExponenteRoto2) {
                                        Productos.set(k, "("+base2+")");
                                    }
                                    exponente2="1";
                                    exp_entero2=1;
                                    productoFull_e2=true;
                                }
                                Log.d("BASE Y EXPONENTE2","_"+base2+":"+exponente2);
                                Log.d("BASE1/2 Y EXPONENTE1/2","_"+base+":"+exponente+"   "+base2+":"+exponente2);
                                if (base.equals("+0") || base.equals("-0") || base2.equals("+0") || base2.equals("-0")
                                        || base.equals("0") || base2.equals("0")) {
                                    Sumandos.set(i, "0");
                                    // Emptying the list ends both factor loops for this term. A
                                    // zero divisor leaves the term empty, which marks a null
                                    // denominator; a zero factor leaves "0".
                                    boolean divisor_nulo = Productos.get(k-1).equals("/") && base2.matches("[+-]?0");
                                    Productos.removeAll(Productos);
                                    // An emptied list still has its sign entry emitted below, so
                                    // text whose only term had a zero divisor comes out as a lone
                                    // "+" or "-", which FuncionDerivada turns into its
                                    // null-denominator message.
                                    if (!divisor_nulo) {
                                        Productos.add("0");
                                    }
                                } else {
                                    if ((exponente.equals("1") && exponente2.equals("1") && productoFull_b && productoFull_b2)) {
                                        // Both factors are integers: multiply or simplify the fraction
                                        int cociente2;
                                        String BaseFinal;
                                        int index = k-1;
                                        // The integer takes the term's sign as it stands now,
                                        // after any flip from a negative power.
                                        base_entera = Sumandos.get(i-1).equals("-") ? -Math.abs(base_entera) : Math.abs(base_entera);
                                        // '*' multiplies, so -2 and 9 give -18 and the operator
                                        // and factor k are removed; '/' reduces through
                                        // SimplificarResultado, so 6 over 4 gives "3/2" and the
                                        // divisor item keeps 2. base_entera carries the running
                                        // value, so "2*3*4" folds to 24.
                                        if (Productos.get(index).equals("*")){
                                            base_entera = base_entera*base_entera2;
                                            BaseFinal = Integer.toString(base_entera);
                                            cociente2 = 1;
                                        }
                                        else {
                                            BaseFinal = SimplificarResultado(base_entera, base_entera2);
                                            int start_f = BaseFinal.indexOf("/");
                                            if (start_f == -1) {
                                                cociente2 = 1;
                                            }
                                            else {
                                                cociente2 = Integer.parseInt(BaseFinal.substring(start_f + 1));
                                                BaseFinal = BaseFinal.substring(0, start_f);
                                                base_entera = Integer.parseInt(BaseFinal);
                                            }
                                        }
                                        // A product or whole quotient removes the operator and
                                        // factor k; k steps back one so the loop increment lands
                                        // on the next factor, which now sits at index k.
                                        if (cociente2 == 1) {
                                            Productos.remove(k);
                                            Productos.remove(index);
                                            k = k - 1;
                                        }
                                        else {
                                            Productos.set(k, ""+cociente2);
                                        }
                                        if (BaseFinal.equals("0")) {
                                            Sumandos.set(i, "0");
                                            Productos.removeAll(Productos);
                                        }
                                        else if (BaseFinal.indexOf("-") == -1) {
                                            // The sign of the folded value moves to the term's
                                            // sign entry, and factor j keeps only the magnitude.
                                            Sumandos.set(i - 1, "+");
                                            Productos.set(j, BaseFinal);
                                        }
                                        else {
                                            Sumandos.set(i - 1, "-");
                                            Productos.set(j, BaseFinal.substring(1));
                                        }
                                        Log.d("PRODUCTO CALCULADO", "_" + Productos.get(j));
                                        if(Productos.size()==1){
                                            Sumandos.set(i, Productos.get(j));
                                        }
                                    } else if (base.equals(base2)) {
                                        // Same base: add or subtract the exponents
                                        String final_b;
                                        int index = k-1;
                                        // With int exponents on both sides the new exponent is
                                        // exp_entero plus or minus exp_entero2, and exp_entero
                                        // keeps the running value for later factors: "x^2*x^3"
                                        // gives "x^5", "x/x^2" gives "x^(-1)" and "x/x" gives "1".
                                        // An even result drops a leading '-' from the base.
                                        if (productoFull_e && productoFull_e2){
                                            if (Productos.get(index).equals("*")) {
                                                exp_entero=exp_entero+exp_entero2;
                                            }
                                            else {
                                                exp_entero=exp_entero-exp_entero2;
                                            }
                                            if (base.indexOf("-")==0 && exp_entero%2==0){
                                                base=base.substring(1);
                                            }
                                            if(exp_entero==0){
                                                base="1";
                                                final_b=base;
                                            }
                                            else if (exp_entero!=1){
                                                if(exp_entero>0){
                                                    final_b=QuitarParentesisInnecesarios("("+base+")^"+exp_entero, null);
                                                }
                                                else{
                                                    final_b=QuitarParentesisInnecesarios("("+base+")^("+exp_entero+")", null);
                                                }
                                            }
                                            else{
                                                final_b=base;
                                            }
                                        }
                                        else{
                                            // Otherwise the exponents are combined as text, "a"
                                            // and "b" giving the simplified "a+b" or "a-b"; a "0"
                                            // result turns the factor into "1" and "1" leaves the
                                            // bare base.
                                            if (Productos.get(index).equals("*")) {
                                                exponente = QuitarSignoMAS(SimplificarYOperar(exponente+"+"+exponente2));
                                            }
                                            else {
                                                exponente = QuitarSignoMAS(SimplificarYOperar(exponente+"-"+exponente2));
                                            }
                                            if(exponente.equals("0")){
                                                final_b="1";
                                                base="1";
                                            }
                                            else if(exponente.equals("1")){
                                                final_b=base;
                                            }
                                            else{
                                                final_b=QuitarParentesisInnecesarios("("+base+")^("+exponente+")", null);
                                            }
                                        }
                                        Log.d("PRODUCTO CALCULADO BASES", "_" + base);
                                        // The matched factor and its operator are removed and
                                        // factor j holds the merged power; k steps back so the
                                        // next factor is not skipped.
                                        Productos.remove(k);
                                        Productos.remove(k - 1);
                                        Productos.set(j,final_b);
                                        k=k-1;
                                        if(Productos.size()==1){
                                            Sumandos.set(i, Productos.get(j));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Three or more items: the factors before the first '/' form the numerator and the
                // rest the denominator, each put in canonical order by OrdenarFuncion. A bracketed
                // divisor is split into its own factors and bracketed again afterwards, which par
                // records.
                if(Productos.size()>2) {
                    List<String> Numerador = new ArrayList<String>();
                    List<String> Denominador = new ArrayList<String>();
                    boolean par=false;
                    for (int k = 0; k < Productos.size(); k++) {
                        if (Productos.get(k).equals("/")) {
                            k = k + 1;
                            String d = Productos.get(k);
                            if ((d.indexOf("(")==0) && (d.lastIndexOf(")")==d.length()-1)) {
                                List<String> Denominador_m = SepararEnProductosTotales(d.substring(1, d.length() - 1));
                                for (int l = 0; l < Denominador_m.size(); l++) {
                                    Denominador.add(Denominador_m.get(l));
                                }
                                par=true;
                            }
                            else {
                                for (; k < Productos.size(); k++) {
                                    Denominador.add(Productos.get(k));
                                }
                            }
                            k=Productos.size();
                        }
                        else {
                            Numerador.add(Productos.get(k));
                        }
                    }
                    Log.d(Numerador+"  "+Denominador,"NUMERADOR/DEN");
                    if(Denominador.size()!=0){
                        // The denominator list becomes text through List.toString, as in "[x, *,
                        // y]"; the brackets are not parentheses, so a '+' or '-' at their level,
                        // as in "[x-1]", counts as several summands and the term is then rebuilt
                        // in its current order instead.
                        int r = SepararEnSumandos(""+Denominador).size();
                        if(r<2){
                            if (par==true){
                                Sumandos.set(i,OrdenarFuncion(Numerador)+"/"+"("+OrdenarFuncion(Denominador)+")");
                            }
                            else{
                                Sumandos.set(i,OrdenarFuncion(Numerador)+"/"+OrdenarFuncion(Denominador));
                            }
                        }
                        else{
                            Sumandos.set(i, "");
                            for(int k=0; k <Productos.size(); k++){Sumandos.set(i, Sumandos.get(i)+Productos.get(k));}
                        }
                    }
                    else{
                        // Without any '/' the whole list is the numerator and the term is only
                        // reordered: ["x","*","3"] becomes "3*x".
                        Sumandos.set(i, OrdenarFuncion(Numerador));
                    }
                }
                else {
                    Sumandos.set(i, "");
                    for(int k=0; k <Productos.size(); k++){Sumandos.set(i, Sumandos.get(i)+Productos.get(k));}
                }
                Log.d("que sale", "__"+Sumandos.get(i));
                // Each term is written with the sign entry before it, relying on the odd-index
                // layout set up by AnadirSignoMAS.
                TextoCadena = TextoCadena + Sumandos.get(i -1) + Sumandos.get(i);
            }
        }
        TextoCadena=TextoCadena.replace("++","+").replace("+-","-").replace("-+","-").replace("--","+");
        // A lone sign skips cleanup and is returned as it is, so FuncionDerivada can detect it.
        if(!TextoCadena.equals("+") && !TextoCadena.equals("-")){
            String TextoCadena_limpio = QuitarParentesisInnecesarios(TextoCadena, null);
            if(TextoCadena_limpio.equals(eq)){
                // No further change: group like terms
                List<String> Sumandos_fina = SepararEnSumandos(TextoCadena_limpio);
                String TextoCadena_final ="";

                for (int i = 0; i < Sumandos_fina.size(); i++){
                    Log.d("Sumando SimplificarYOperar2", "_"+Sumandos_fina.get(i));
                    if (!Sumandos_fina.get(i).equals("+") && !Sumandos_fina.get(i).equals("-")) {
                        List<String> Productos_nuevos=SepararEnProducto(Sumandos_fina.get(i));
                        String num_cociente;
                        if (Productos_nuevos.size()>1) {
                            num_cociente = Productos_nuevos.get(1);
                        }
                        else{
                            num_cociente=null;
                        }
                        int coeficiente = 0;
                        String resto = "1";
                        String coeficiente_div = "1";
                        List<String> productos_sinco = null;
                        boolean coeficiente_entero;
                        try{
                            coeficiente = Integer.parseInt(Productos_nuevos.get(0));
                            if(Sumandos_fina.get(i-1).equals("-")){
                                coeficiente=-coeficiente;
                            }
                            resto=Productos_nuevos.get(2);
                            productos_sinco = SepararEnProductosTotales(resto);
                            coeficiente_entero = true;
                        }
                        catch(Exception e){
                            coeficiente_entero = false;
                        }
                        if(coeficiente_entero){
                            if(productos_sinco.size()!=1){
                                resto="";
                                for(int k=0; k <productos_sinco.size(); k++){
                                    if(!productos_sinco.get(k).equals("/")){
                                        resto=resto+productos_sinco.get(k);
                                    }
                                    else{
                                        k=k+1;
                                        coeficiente_div="";
                                        for(; k<productos_sinco.size(); k++){
                                            coeficiente_div=coeficiente_div+productos_sinco.get(k);
                                        }
                                        k=productos_sinco.size();
                                    }
                                }
                            }
                            else if(num_cociente!=null && !num_cociente.equals("*")){
                                coeficiente_div = resto;
                                resto = "1";
                            }
                            else{
                                num_cociente = "*";
                            }
                        }
                        else{
                            coeficiente = (i != 0 && !Sumandos_fina.get(i-1).equals("+")) ? -1 : 1;
                            String sumando = Sumandos_fina.get(i);
                            List<String> productos_final = SepararEnProductosTotales(sumando);
                            resto = "1";
                            coeficiente_div = "1";
                            if (productos_final.size() == 1) {
                                if(num_cociente==null || num_cociente.equals("*")){
                                    num_cociente = "*";
                                    resto = sumando;
                                }
                                else{
                                    coeficiente_div = sumando;
                                }
                            }
                            else {
                                resto = "";
                                for (int k = 0; k < productos_final.size(); k++) {
                                    if (!productos_final.get(k).equals("/")) {
                                        resto = resto + productos_final.get(k);
                                    }
                                    else{
                                        k=k+1;
                                        coeficiente_div="";
                                        for(; k<productos_final.size(); k++){
                                            coeficiente_div=coeficiente_div+productos_final.get(k);
                                        }
                                        k=productos_final.size();
                                    }
                                }
                            }
                        }
                        Log.d("_"+coeficiente,"COEFICIENTE PIVOTE");
                        Log.d("_"+resto,"RESTO PIVOTE");
                        Log.d("_"+coeficiente_div,"COEFICIENTE DIV pivote");

                        // Each later term j is decomposed the same way and merged into term i when
                        // a rule below applies; a merge removes j and its sign entry, writes the
                        // result into i and its sign, and steps j back so no term is skipped.
                        for (int j=i+2; j<Sumandos_fina.size(); j++){
                            if(!Sumandos_fina.get(j).equals("+") && !Sumandos_fina.get(j).equals("-")){
                                List<String> Productos_nuevos2=SepararEnProducto(Sumandos_fina.get(j));
                                String num_cociente2;
                                if(Productos_nuevos2.size()>1) {
                                    num_cociente2 = Productos_nuevos2.get(1);
                                }
                                else{
                                    num_cociente2=null;
                                }
                                int coeficiente2 = 0;
                                String resto2 = "1";
                                String coeficiente_div2 = "1";
                                List<String> productos_sinco2 = null;
                                boolean coeficiente_entero2;
                                try{
                                    coeficiente2 = Integer.parseInt(Productos_nuevos2.get(0));
                                    if(Sumandos_fina.get(j-1).equals("-")){
                                        coeficiente2=-coeficiente2;
                                    }
                                    resto2=Productos_nuevos2.get(2);
                                    productos_sinco2 = SepararEnProductosTotales(resto2);
                                    coeficiente_entero2 = true;
                                }
                                catch(Exception e){
                                    coeficiente_entero2 = false;
                                }
                                if(coeficiente_entero2){
                                    if(productos_sinco2.size()!=1){
                                        resto2="";
                                        for(int k=0; k <productos_sinco2.size(); k++){
                                            if(!productos_sinco2.get(k).equals("/")){
                                                resto2=resto2+productos_sinco2.get(k);
                                            }
                                            else{
                                                k=k+1;
                                                coeficiente_div2="";
                                                for(; k<productos_sinco2.size(); k++){
                                                    coeficiente_div2=coeficiente_div2+productos_sinco2.get(k);
                                                }
                                                k=productos_sinco2.size();
                                            }
                                        }
                                    }
                                    else if(num_cociente2!=null && !num_cociente2.equals("*")){
                                        coeficiente_div2 = resto2;
                                        resto2 = "1";
                                    }
                                }
                                else{
                                    coeficiente2 = (j != 0 && !Sumandos_fina.get(j-1).equals("+")) ? -1 : 1;
                                    String sumando2 = Sumandos_fina.get(j);
                                    List<String> productos_final2 = SepararEnProductosTotales(sumando2);
                                    resto2 = "1";
                                    coeficiente_div2 = "1";
                                    if (productos_final2.size() == 1) {
                                        if(num_cociente2!=null && !num_cociente2.equals("*")){
                                            coeficiente_div2 = sumando2;
                                        }
                                        else{
                                            resto2 = sumando2;
                                        }
                                    }
                                    else {
                                        resto2 = "";
                                        for (int k = 0; k < productos_final2.size(); k++) {
                                            if (!productos_final2.get(k).equals("/")) {
                                                resto2=resto2+productos_final2.get(k);
                                            }
                                            else{
                                                k=k+1;
                                                coeficiente_div2="";
                                                for(; k<productos_final2.size(); k++){
                                                    coeficiente_div2=coeficiente_div2+productos_final2.get(k);
                                                }
                                                k=productos_final2.size();
                                            }
                                        }
                                    }
                                }
                                Log.d("_"+coeficiente2,"COEFICIENTE DESPUES");
                                Log.d("_"+resto2,"COEFICIENTE RESTO DESPUES");
                                Log.d("_"+coeficiente_div2,"COEFICIENTE DIV DESPUES");
                                Log.d(""+coeficiente+"*"+resto+"/"+coeficiente_div+"_"+
                                        coeficiente2+"*"+resto2+"/"+coeficiente_div2, "NUMEROSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
                                // All four parts numeric: the values are added exactly,
                                // cross-multiplying when a divisor is not 1, so "+1/2+1/3" gives
                                // 1*1*3+1*1*2 = 5 over 6, written "5/6", and "+2+3" gives "5".
                                // resto is reset to "1" because the merged value is now a pure
                                // number.
                                if(EsNumeroEntero(resto) && EsNumeroEntero(resto2) &&
                                        EsNumeroEntero(coeficiente_div) && EsNumeroEntero(coeficiente_div2)) {
                                    String num_coe;
                                    if(coeficiente_div.equals("1") && coeficiente_div2.equals("1")) {
                                        coeficiente=coeficiente*Integer.parseInt(resto)+coeficiente2*Integer.parseInt(resto2);
                                        num_coe=Integer.toString(coeficiente);
                                    }
                                    else{
                                        coeficiente=coeficiente*Integer.parseInt(resto)*Integer.parseInt(coeficiente_div2)+
                                                coeficiente2*Integer.parseInt(resto2)*Integer.parseInt(coeficiente_div);
                                        coeficiente_div=Integer.toString(Integer.parseInt(coeficiente_div)*Integer.parseInt(coeficiente_div2));
                                        num_coe= SimplificarResultado(coeficiente,Integer.parseInt(coeficiente_div));
                                    }
                                    Log.d("_"+num_coe,"COEFICIENTE FINAL 1");
                                    Sumandos_fina.remove(j);
                                    Sumandos_fina.remove(j-1);
                                    if(num_coe.equals("0")){
                                        Sumandos_fina.set(i,num_coe);
                                    }
                                    else if(num_coe.indexOf("-")==-1){
                                        Sumandos_fina.set(i - 1, "+");
                                        Sumandos_fina.set(i, num_coe);
                                    }
                                    else{
                                        Sumandos_fina.set(i - 1, "-");
                                        Sumandos_fina.set(i, num_coe.substring(1));
                                    }
                                    j=j-1;
                                    resto="1";
                                }
                                else if (resto.equals(resto2) && coeficiente_div.equals(coeficiente_div2)) {
                                    // Same resto and same divisor: the coefficients add,
                                    // "+2*x+3*x" giving "5*x" and "+x+x" giving "2*x"; a zero sum
                                    // leaves "0" in the term's place.
                                    coeficiente = coeficiente + coeficiente2;
                                    Log.d("_"+coeficiente,"COEFICIENTE FINAL 2");
                                    Sumandos_fina.remove(j);
                                    Sumandos_fina.remove(j-1);
                                    if(coeficiente==0){
                                        Sumandos_fina.set(i,""+coeficiente);
                                    }
                                    else{
                                        if(coeficiente>0){
                                            Sumandos_fina.set(i-1,"+");
                                            Sumandos_fina.set(i,""+coeficiente);
                                        }
                                        else{
                                            Sumandos_fina.set(i-1,"-");
                                            Sumandos_fina.set(i,""+-coeficiente);
                                        }
                                        if(num_cociente!=null && !resto.equals("1")){
                                            Sumandos_fina.set(i,Sumandos_fina.get(i)+num_cociente+resto);
                                        }
                                        if(!coeficiente_div.equals("1")) {
                                            Sumandos_fina.set(i, Sumandos_fina.get(i)+"/"+coeficiente_div);
                                        }
                                    }
                                    j=j-1;
                                }
                                else if (resto.equals(resto2) && EsNumeroEntero(coeficiente_div) && EsNumeroEntero(coeficiente_div2)) {
                                    // Same resto over different int divisors: both are raised to
                                    // the least common multiple and the combined numerator is
                                    // simplified recursively, so "+x/2+x/3" is rebuilt as
                                    // "(1*x*3+1*(x)*2)/6" before simplification.
                                    int i2 = j - 1;
                                    if(Sumandos_fina.get(i2).equals("-")){
                                        coeficiente2=-coeficiente2;
                                    }
                                    long mcm = Calcularmcm(Integer.parseInt(coeficiente_div), Integer.parseInt(coeficiente_div2));
                                    long factor = mcm / Integer.parseInt(coeficiente_div);
                                    long factor2 = mcm / Integer.parseInt(coeficiente_div2);
                                    String valor_generado="("+coeficiente+"*"+resto+"*"+factor+Sumandos_fina.get(i2)+coeficiente2+"*("+resto2+")*"+factor2+")/"+mcm;
                                    Log.d("_"+valor_generado,"COEFICIENTE FINAL 6");
                                    Sumandos_fina.set(i, QuitarSignoMAS(SimplificarYOperar(QuitarParentesisInnecesarios(valor_generado, Sumandos_fina.get(i-1)))));
                                    Sumandos_fina.remove(j);
                                    Sumandos_fina.remove(i2);
                                    j=j-1;
                                }
                                else if(coeficiente_div.equals(coeficiente_div2) && !coeficiente_div.equals("1")){
                                    // Same non-1 divisor but different resto: the numerators are
                                    // joined over that divisor, so "+x/2+y/2" becomes
                                    // "(1*x+1*(y))/2" before simplification.
                                    int i2 = j - 1;
                                    if(Sumandos_fina.get(i2).equals("-")){
                                        coeficiente2=-coeficiente2;
                                    }
                                    String valor_generado = "("+coeficiente+"*"+resto+Sumandos_fina.get(i2)+coeficiente2+"*("+resto2+"))/"+coeficiente_div2;
                                    Log.d("_"+valor_generado,"COEFICIENTE FINAL 3");
                                    Sumandos_fina.set(i, QuitarSignoMAS(SimplificarYOperar(QuitarParentesisInnecesarios(valor_generado, Sumandos_fina.get(i-1)))));
                                    Sumandos_fina.remove(j);
                                    Sumandos_fina.remove(i2);
                                    j=j-1;
                                }
                                if(Sumandos_fina.get(i-1).equals("-") && Sumandos_fina.get(i).indexOf("-") == 0) {
                                    Sumandos_fina.set(i, Sumandos_fina.get(i).substring(1));
                                }
                            }
                        }
                        if(i>0){
                            TextoCadena_final = TextoCadena_final + Sumandos_fina.get(i -1);
                        }
                        TextoCadena_final = TextoCadena_final + Sumandos_fina.get(i);
                    }
                }
                // The grouped text is cleaned once more and returned without another pass.
                return QuitarParentesisInnecesarios(TextoCadena_final, null);
            }
            Log.d("ec: "+eq + "  ec2: "+TextoCadena_limpio, "ec/ec2");
            // Not yet stable: the cleaned text goes through a full pass again, and the recursion
            // ends when a pass returns its own prepared input.
            TextoCadena = SimplificarYOperar(TextoCadena_limpio);
            if(TextoCadena==""){
                TextoCadena="+0";
            }
        }
        return TextoCadena;
    }


    /**
     * Puts a product's factors in a fixed order by sorting them into 22 buckets and concatenating
     * them: ints, other constants (constant calls such as "sin(2)" included), powers with int
     * base, constant base, int exponent or constant exponent, powers starting with x, other plain
     * factors such as x, then calls to sqrt, ln, log, abs, sin, cos, tan, asin, acos, atan, sec,
     * csec and cot, and remaining powers last. Each factor carries the operator that preceded it,
     * '*' for the first, so ["x","*","3"] becomes "3*x".
     */
    public String OrdenarFuncion(List<String> result){
        String arr[]= new String[22];
        String texto="*";
        int division_bandera=0;
        // Checks the list for a "/" item; only then can the text need ColocarEcuacion at the end.
        if (result.indexOf("/")!=-1){
            division_bandera=1;
        }

        arr[0] ="";
        arr[1] ="";
        arr[2] ="";
        arr[3] ="";
        arr[4] ="";
        arr[5] ="";
        arr[6] ="";
        arr[7] ="";
        arr[8] ="";
        arr[9] ="";
        arr[10] ="";
        arr[11] ="";
        arr[12] ="";
        arr[13] ="";
        arr[14] ="";
        arr[15] ="";
        arr[16] ="";
        arr[17] ="";
        arr[18] ="";
        arr[19] ="";
        arr[20] ="";
        arr[21]="";
        for(int i=0; i<result.size(); i++){
            Log.d("__"+result.get(i),"que llega");
        }
        String signo = "*";
        for(int i=0; i<result.size(); i++){
            if((result.get(i).equals("*")==false) && (result.get(i).equals("/")==false)){
                List<String> nuevo_elevado = SepararEnElevado(result.get(i));
                if (nuevo_elevado.size()==1) {
                    if(EsNumeroEntero(result.get(i))){
                        arr[0]= arr[0] + signo +result.get(i);
                    }
                    else if(EsNumero(result.get(i))){
                        arr[1]=arr[1]+signo+result.get(i);
                    }
                    else if(result.get(i).indexOf("sqrt")==0){
                        arr[8]=arr[8]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("ln")==0){
                        arr[9]=arr[9]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("log")==0){
                        arr[10]=arr[10]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("abs")==0){
                        arr[11]=arr[11]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("sin")==0){
                        arr[12]=arr[12]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("cos")==0){
                        arr[13]=arr[13]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("tan")==0){
                        arr[14]=arr[14]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("asin")==0){
                        arr[15]=arr[15]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("acos")==0){
                        arr[16]=arr[16]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("atan")==0){
                        arr[17]=arr[17]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("sec")==0){
                        arr[18]=arr[18]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("csec")==0){
                        arr[19]=arr[19]+ signo +result.get(i);
                    }
                    else if(result.get(i).indexOf("cot")==0){
                        arr[20]=arr[20]+ signo +result.get(i);
                    }
                    else{
                        arr[7]=arr[7]+signo+result.get(i);
                    }
                }
                else if(EsNumeroEntero(nuevo_elevado.get(0))){
                    arr[2]=arr[2]+ signo +result.get(i);
                }
                else if(EsNumero(nuevo_elevado.get(0))){
                    arr[3]=arr[3]+ signo +result.get(i);
                }
                else if(EsNumeroEntero(nuevo_elevado.get(1))){
                    arr[4]=arr[4]+ signo +result.get(i);
                }
                else if(EsNumero(nuevo_elevado.get(1))){
                    arr[5]=arr[5]+ signo+result.get(i);
                }
                else if(result.get(i).indexOf("x")==0){
                    arr[6]=arr[6]+ signo+result.get(i);
                }
                else{
                    arr[21]=arr[21]+ signo +result.get(i);
                }
            }
            else{
                signo=result.get(i);
            }
        }
        for(int i=0; i<22; i++){
            texto = texto + arr[i];
        }

        Log.d(texto,"CADENAAAAAAAAAAAAAAAAAAAAAAA");
        // texto starts with the seed '*' followed by the operator of the first bucketed factor, so
        // two characters are dropped in all: one here and one when returning.
        texto=texto.substring(1);
        Log.d(texto,"CADENAAAAAAAAAAAAAAA ahoraaaaaaaaaaaaaaaaaaaaaaaa");
        // If a '/' is present, the text may start with it: in ["x", "/", "2"] the integer 2 is
        // ordered first. ColocarEcuacion moves the divisor back to the end, giving "x/2".
        if(division_bandera==1){
            return ColocarEcuacion(texto).substring(1);
        }
        else{
            return texto.substring(1);
        }

    }

    /**
     * Evaluates fun at the point given by punto: punto is evaluated first, then x is set to that
     * value and fun is evaluated. Callers pass "1" as punto to get the value of a constant
     * expression. If fun does not parse, the point's own value is returned, so an unparsable fun
     * with punto "1" gives 1.0; if punto does not parse, the stack trace is printed and
     * expr.value() throws NullPointerException.
     */
    public double CalcularValor(String punto, String fun){
        Expr expr = null;
        try
        {
            expr = parser.parseString(punto);
        }
        catch (SyntaxException e)
        {
            e.printStackTrace();
        }
        // x is set to 1 before punto is read, so a punto containing x is read at x = 1 rather than
        // at a value left by an earlier call.
        variableX.setValue(1);
        double val = expr.value();
        try
        {
            Expr expr_funcion = parser.parseString(fun);
            // Setting x after both parses and before value() is what makes fun see the point; the
            // Variable is shared, so this value stays set after the call.
            variableX.setValue(val);
            return expr_funcion.value();
        }
        catch (SyntaxException e){
            return val;
        }
    }

    /**
     * Evaluates deriva at punto0 like CalcularValor but returns text: a whole result is returned
     * as an int such as "7"; otherwise, or when deriva does not parse, each x is replaced by
     * "(punto0)" and the text is simplified symbolically, so x^2 at 1/2 becomes the simplification
     * of "(1/2)^2". NaN and infinite values never equal their int cast, so they take the symbolic
     * path.
     */
    public String CalcularValorRectas(String punto0, String deriva){
        Expr expr = null;
        try
        {
            expr = parser.parseString(punto0);
        }
        catch (SyntaxException e)
        {
            e.printStackTrace();
        }
        variableX.setValue(1);
        double val = expr.value();
        try
        {
            Expr expr_funcion = parser.parseString(deriva);
            variableX.setValue(val);
            double c= expr_funcion.value();
            int d = (int) c;
            if (c==d){
                return Integer.toString(d);
            }
            else {
                // The x in "exp" is shielded as "eXp" during the substitution and lowered back
                // afterwards, so only the variable x is replaced.
                String TextoCadena = deriva.replace("exp","eXp").replace("x","("+punto0+")").replace("X","x");
                return QuitarSignoMAS(SimplificarYOperar(TextoCadena));
            }
        }
        catch (SyntaxException e){
            String TextoCadena =deriva.replace("exp","eXp");
            Log.d(TextoCadena.replace("x","("+punto0+")").replace("X","x"),"VSUSTITUIRFUNCION");
            return QuitarSignoMAS(SimplificarYOperar(TextoCadena.replace("x","("+punto0+")").replace("X","x")));
        }
    }

    /**
     * Differentiates fx: simplify, check for a null denominator, differentiate the simplified
     * form, clean parentheses, simplify again, and format with PresentacionFinal. With full set,
     * the text also shows the step from fx to its simplified form when they differ and the raw
     * derivative before the final one, each after a localized label; otherwise only the final
     * derivative is returned.
     */
    public String FuncionDerivada(String fx, boolean full){

        String fx_simplificada=SimplificarYOperar(fx);
        String text="";
        if(fx_simplificada == ""){
            fx_simplificada="+0";
        }else{
            // A lone sign is how SimplificarYOperar reports a term whose divisor became zero.
            if(fx_simplificada.equals("+") || fx_simplificada.equals("-"))
            return context.getString(R.string.denominadornulo);
        }
        String derivada = Derivar(fx_simplificada);
        Log.d(derivada,"quitar derivar");
        String derivada_limpia= QuitarParentesisInnecesarios(derivada, null);
        Log.d(derivada_limpia,"quitar");
        if(derivada_limpia == ""){
            derivada_limpia="+0";
        }
        String TextoCadena=SimplificarYOperar(derivada_limpia);
        Log.d(TextoCadena,"quitar simplificar");
        if(TextoCadena == ""){
            TextoCadena="+0";
        }
        TextoCadena=PresentacionFinal(TextoCadena);


        if(full==true){
            if(fx.equals(fx_simplificada)==false){
                text= context.getString(R.string.derivar1)+" "+Presentacion(fx)+" = "
                        +Presentacion(fx_simplificada)+"\n\n";
            }

            // When the displayed raw derivative already equals the final text it is shown once
            // rather than as "a = a".
            if(Presentacion(derivada_limpia).equals(TextoCadena)){
                return text + context.getString(R.string.derivar2)+" "+TextoCadena+"\n\n";
            }
            else{
                return text + context.getString(R.string.derivar2)+" "+Presentacion(derivada_limpia)
                        +" = "+ TextoCadena;
            }
        }
        return TextoCadena;

    }
    public String DerivadaConstante(){
        return "0";
    }

    /**
     * Makes implied products explicit in typed input by inserting '*': after a digit before x,
     * '(', π, e, √ or a function's first letter (a, l, s, c, t); after x before '(', √ or such a
     * letter, or before an e that is followed by '^'; and after e, π or ')' before a digit, e, π,
     * '(', x, √ or a function letter. "2x" gives "2*x", "3sin(x)" gives "3*sin(x)", "(x+1)(x-1)"
     * gives "(x+1)*(x-1)" and "2πx" gives "2*π*x".
     */
    private String AnadirAsteriscos(String fun){
        char[] chars = fun.toCharArray();
        int inicio = 0;
        StringBuilder nuevoField = new StringBuilder();

        for(int i = 0; i < fun.length() - 1; i++){
            char rango = chars[i];
            if((rango=='0')||(rango=='1')||(rango=='2')||(rango=='3')||(rango=='4')||(rango=='5')||(rango=='6')||(rango=='7')||(rango=='8')||(rango=='9')){
                char next = chars[i+1];
                if(next=='x'){
                    nuevoField.append(fun.substring(inicio, i + 1)+"*");
                    inicio = i+1;
                }
                else {
                    if( next=='(' || next=='\u03c0' || next=='e' || next=='\u221a' || next=='a' || next=='l' || next=='s' || next=='c' || next=='t'){
                        nuevoField.append(fun.substring(inicio, i + 1)+"*");
                        inicio = i+1;
                    }
                }
            }
            else {
                if(rango=='x'){
                    char next = chars[i+1];
                    if((next=='(')||(next=='\u221a')||(next=='a')||(next=='l')||(next=='s')||(next=='c')||(next=='t')){
                        nuevoField.append(fun.substring(inicio, i + 1)+"*");
                        inicio = i+1;
                    }
                    else{
                        if(next=='e'){
                            if(i<fun.length()-2){
                                if(chars[i + 2]=='^'){
                                    nuevoField.append(fun.substring(inicio, i + 1)+"*");
                                    inicio = i+1;
                                }
                            }
                        }
                    }
                }
                else{
                    if(rango=='e'||(rango=='\u03c0')||(rango==')')){
                        char next = chars[i+1];
                        if(next=='0'||next=='1'||next=='2'||next=='3'||next=='4'||next=='5'||next=='6'||next=='7'||next=='8'||next=='9'||next=='e'||next=='\u03c0'||next=='('||next=='x'||next=='\u221a'||next=='a'||next=='l'||next=='s'||next=='c'||next=='t'){
                            nuevoField.append(fun.substring(inicio, i + 1)+"*");
                            inicio = i+1;
                        }

                    }
                    else{
                        // An 's' followed by 'e' skips two characters, so the 'e' of a name such
                        // as "sec" is not read as the constant e and given a '*'.
                        if((rango=='s')&&(chars[i+1]=='e')){ i=i+2;}
                    }
                }
            }
        }
        nuevoField.append(fun.substring(inicio));
        return nuevoField.toString();
    }

    /**
     * Converts display notation to parser notation: π becomes pi, "√(" becomes "sqrt(", "--"
     * becomes '+', and a lone e becomes "exp(1)". "e^u" becomes "exp(u)", where u runs to the next
     * '+', '-', '*' or '/' outside parentheses, or to the ')' that closes its group: "e^2x+1"
     * gives "exp(2x)+1", "(e^x-1)/x" gives "(exp(x)-1)/x". A √ with no
     * parenthesis is then closed the same way: "√x+1" gives "sqrt(x)+1".
     */
    private String Notacion(String fun){
        String texto = fun.replace("--","+").replace("\u03c0","pi").replace("\u221a(","sqrt(");
        char[] chars = texto.toCharArray();
        StringBuilder nuevoField = new StringBuilder();
        int inicio = 0;
        for(int i = 0; i < texto.length(); i++){
            char rango = chars[i];
            // Same "se" skip as in AnadirAsteriscos, so the 'e' in "sec" or "csec" is not turned
            // into exp.
            if((rango=='s')&&(chars[i+1]=='e')){
                i=i+2;
            }
            else if(rango=='e'){
                if(i+1!=texto.length() && chars[i+1]=='^'){
                    // e^... becomes exp(...), up to the next operator outside parentheses
                    nuevoField.append(texto.substring(inicio, i + 1)+"xp(");
                    i=i+2;
                    inicio=i;
                    boolean encontrado=false;
                    int parentesis=0;
                    // The scan tracks depth, so "e^(x+1)" keeps its whole group and becomes
                    // "exp((x+1))". inicio stops on the character that ends the exponent, so that
                    // character is copied by a later append rather than lost.
                    while(!encontrado && inicio<texto.length()){
                        char actual = chars[inicio];
                        if(parentesis==0 && (actual=='+'||actual=='-'||actual=='*'||actual=='/'||actual==')')){
                            encontrado=true;
                            continue;
                        }
                        if(actual=='('){
                            parentesis++;
                        }
                        else if(actual==')'){
                            parentesis--;
                        }
                        inicio++;
                    }
                    if(texto.length()!=inicio){
                        nuevoField.append(texto.substring(i, inicio)+")");
                    }
                    else{
                        nuevoField.append(texto.substring(i)+")");
                    }
                    i=inicio;
                }
                else{
                    nuevoField.append(texto.substring(inicio, i + 1)+"xp(1)");
                    inicio=i+1;
                }
            }
        }
        // Every 'e' not inside "exp" or "se" is turned into "exp(1)" here; those two are shielded
        // by the temporary "@" and "sE" during the replacement and restored afterwards.
        String texto2 = nuevoField.append(texto.substring(inicio)).toString().replace("exp","@").replace("se","sE")
                .replace("e","exp(1)").replace("sE","se").replace("@","exp");
        char[] chars2 = texto2.toCharArray();
        StringBuilder nuevoField2 = new StringBuilder();
        int inicio2 = 0;
        int parentesis = 0;
        // Second pass for bare roots, since "√(" was already renamed: parentesis is 0 outside a
        // root and 1 right after a '√', counting nested groups from there, and posicion_raiz
        // remembers where the root began.
        int posicion_raiz = 0;
        for(int i = 0; i < texto2.length(); i++){
            char rango = chars2[i];
            if(rango=='\u221a' && parentesis==0){
                posicion_raiz=i;
                parentesis=1;
            }
            else if(parentesis>0 && rango=='('){
                parentesis++;
            }
            else if(parentesis>0 && rango==')'){
                // For a root of a call such as "√sin(x)", the ')' that ends the call closes the
                // root at once; inicio2 stays on that ')', so it is copied after the added one,
                // giving "sqrt(sin(x))". For any other group the ')' only lowers the depth.
                if(parentesis!=1){
                    char siguiente = chars2[posicion_raiz+1];
                    if(siguiente!='l' && siguiente!='e' && siguiente!='a' && siguiente!='s' && siguiente!='c' && siguiente!='t'){
                        parentesis--;
                        continue;
                    }
                }
                nuevoField2.append(texto2.substring(inicio2, posicion_raiz)+"sqrt("+texto2.substring(posicion_raiz+1, i)+")");
                inicio2=i;
                parentesis=0;
            }
            else if((rango=='+'||rango=='-'||rango=='*'||rango=='/') && parentesis==1){
                nuevoField2.append(texto2.substring(inicio2, posicion_raiz)+"sqrt("+texto2.substring(posicion_raiz+1, i)+")");
                inicio2=i;
                parentesis=0;
            }
            else if(i==texto2.length()-1 && parentesis==1){
                // At the last character the root's argument includes it, so "√x" gives "sqrt(x)".
                String previo = texto2.substring(inicio2, posicion_raiz);
                inicio2=i+1;
                nuevoField2.append(previo+"sqrt("+texto2.substring(posicion_raiz+1, inicio2)+")");
                parentesis=0;
            }
        }
        if(inicio2<=texto2.length()){
            nuevoField2.append(texto2.substring(inicio2));
        }
        return nuevoField2.toString();
    }

    /**
     * Builds the explanation of the tangent line at x = pa: f(a), the given f'(x), f'(a), the line
     * as y = f'(a)x - f'(a)·a + f(a), and, when it reduces to something different, the reduced
     * form after '⇒'. f and the derivative are evaluated numerically to catch NaN or infinite
     * values with a localized error, and as text through CalcularValorRectas for display.
     */
    public String Tangente( String pa, String f , String deriva){
        String text = context.getString(R.string.tangente1);
        String recta_final = "";
        Log.d(deriva,"DERIVADA");
        // f loses a leading '+' for numeric evaluation but is passed to CalcularValorRectas as
        // given.
        double valuea = CalcularValor(pa,QuitarSignoMAS(f));
        String funA = CalcularValorRectas(pa,f);
        Log.d(funA,"VA");
        text = text +"f(a) = f("+pa+") ";
        // A NaN or infinite f(a) ends the text with localized messages right after "f(a) = f(a)".
        if(Double.isNaN(valuea) || Double.isInfinite(valuea)) {
            return text+context.getString(R.string.noexiste)+context.getString(R.string.tangente1error);
        }
        text=text+"= "+Presentacion(AnadirSignoMAS(funA));
        text=text+"\n\tf'(x) = "+deriva;
        // deriva arrives in display form and was already added to the text above; from here it is
        // parser text for evaluation.
        deriva = Notacion(AnadirAsteriscos(deriva));
        double value = CalcularValor(pa,QuitarSignoMAS(deriva));
        String derA = CalcularValorRectas(pa,deriva);
        Log.d(derA,"VDERA");
        text=text+"\n\tf'(a) = f'("+pa+") ";
        if(Double.isNaN(value) || Double.isInfinite(value)) {
            return text+context.getString(R.string.noexiste)+context.getString(R.string.tangente2error);
        }
        text=text+"= "+Presentacion(AnadirSignoMAS(derA));
        text=text+context.getString(R.string.tangente2);
        text = text + "y = ";
        String pendiente=Presentacion(AnadirSignoMAS(derA));
        String ordenada=Presentacion(funA);
        String TextoCadena="";
        // The slope is bracketed before x when it has more than one term or a '/'; a lone signed
        // number such as "-3" splits into two items and stays bare.
        if(SepararEnSumandos(pendiente).size()<=2 && pendiente.indexOf("/")==-1){
            TextoCadena=TextoCadena+pendiente;
        }
        else{
            TextoCadena=TextoCadena+"("+pendiente+")";
        }
        TextoCadena=TextoCadena+"x-";
        // Before the '·' the slope is bracketed unless it is one unsigned term, so a negative
        // slope is written -(-3)·a rather than --3·a.
        if(SepararEnSumandos(pendiente).size()<=1){
            TextoCadena=TextoCadena+pendiente+"\u00b7";
        }
        else{
            TextoCadena=TextoCadena+"("+pendiente+")"+"\u00b7";
        }
        if(SepararEnSumandos(pa).size()>1){
            TextoCadena=TextoCadena+"("+pa+")";
        }
        else{
            TextoCadena=TextoCadena+pa;
        }
        // A '+' joins the displayed f(a) unless it already starts with '-'.
        if (ordenada.indexOf("-")!=0){
            TextoCadena=TextoCadena+"+";
        }
        TextoCadena=TextoCadena+ordenada;
        String text_f=text+TextoCadena;
        // With an int slope, point and f(a), the intercept -m·a + f(a) is computed directly, and
        // the reduced line omits a zero slope term and writes slopes 1 and -1 as x and -x: slope
        // 2, a = 1, f(a) = 3 gives "2x-2·1+3", reduced to "2x+1".
        if(EsNumeroEntero(pendiente) && EsNumeroEntero(pa) && EsNumeroEntero(ordenada)){
            if (pendiente.equals("0")!=true){
                if(SepararEnSumandos(pendiente).size()>2){
                    recta_final="("+pendiente+")";
                }else{
                    if (pendiente.equals("-1")){
                        recta_final="-";
                    }
                    else{
                        if (pendiente.equals("1")!=true){
                            recta_final=pendiente;
                        }
                    }
                }
                recta_final=recta_final+"x";
            }
            int ordenada_origen = -Integer.parseInt(pendiente)*Integer.parseInt(pa)+Integer.parseInt(ordenada);
            if(ordenada_origen!=0){
                if (ordenada_origen>0){
                    recta_final=recta_final+"+";
                }
                recta_final=recta_final+ordenada_origen;
            }
            // A zero slope with a zero intercept leaves nothing, which is shown as 0.
            if (recta_final.isEmpty()){
                recta_final="0";
            }
            if (recta_final.equals(TextoCadena)!=true){
                text_f=text_f+" \u21d2"+"\n\ty = "+PresentacionFinal(AnadirSignoMAS(recta_final));
            }
        }
        else{
            // Otherwise the intercept -f'(a)·a + f(a) is built as text, its doubled signs folded,
            // and evaluated through CalcularValorRectas with "1" as the point; the point value has
            // no effect when the text holds no x.
            String TValue =("-("+derA+")"+"*"+"("+pa+")"+"+"+funA).replace("++","+").replace("+-","-")
                    .replace("-+","-").replace("--","+");
            Log.d(TValue,"VCALCULAR!!");
            String ordenada_origen = CalcularValorRectas("1",TValue);
            // When that evaluation returns the same text the reduced line is left out.
            if(TValue.equals(ordenada_origen)!=true){
                if (pendiente.equals("0")!=true){
                    if(SepararEnSumandos(pendiente).size()>2){
                        recta_final="("+pendiente+")x";
                    }else{
                        if (pendiente.equals("-1")){
                            recta_final="-x";
                        }
                        else{
                            if (pendiente.equals("1")){
                                recta_final="x";
                            }else
                            {
                                // Any other slope is multiplied by x through ColocarEcuacion,
                                // which moves a divisor after the x: "1/2" gives "1*x/2", which
                                // PresentacionFinal later shows as "x/2".
                                recta_final=ColocarEcuacion(pendiente+"*"+"x");
                            }
                        }
                    }
                }
                if (ordenada_origen.equals("0")!=true){
                    if(ordenada_origen.indexOf("-")!=0){
                        recta_final=recta_final+"+";
                    }
                    recta_final=recta_final+ordenada_origen;
                }
                if(recta_final.equals(TextoCadena)!=true){
                    text_f=text_f+" \u21d2"+"\n\ty = "+PresentacionFinal(AnadirSignoMAS(recta_final));
                }
            }
        }
        return text_f;
    }


    /**
     * Builds the explanation of the normal line at x = pa, y = -(x - a)/f'(a) + f(a), written
     * first as -x/m + a/m + f(a) and then, when different, in a reduced form after '⇒'. Evaluation
     * and error checks for f(a) and f'(a) follow Tangente; in addition a zero f'(a) ends with its
     * own localized message, since -1/m is then undefined.
     */
    public String Normal( String pa, String f , String deriva){
        String text = context.getString(R.string.normal1);
        double valuea = CalcularValor(pa,QuitarSignoMAS(f));
        String funA = CalcularValorRectas(pa,f);
        Log.d(funA,"VA");
        text = text +"f(a) = f("+pa+") ";
        if(Double.isNaN(valuea) || Double.isInfinite(valuea)) {
            return text+context.getString(R.string.noexiste)+context.getString(R.string.normal1error);
        }
        text = text + "= " + Presentacion(AnadirSignoMAS(funA));
        text = text + "\n\tf'(x) = " + deriva;
        deriva = Notacion(AnadirAsteriscos(deriva));
        double value = CalcularValor(pa, QuitarSignoMAS(deriva));
        String derA = CalcularValorRectas(pa, deriva);
        Log.d(derA, "VDERA");

        text = text + "\n\tf'(a) = f'(" + pa + ") ";
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return text + context.getString(R.string.noexiste)+context.getString(R.string.normal2error);
        }
        text = text + "= " + Presentacion(AnadirSignoMAS(derA));
        // derA is compared as text, so only a value written exactly as "0" triggers this message.
        if (derA.equals("0")) {
            return text + context.getString(R.string.normal3error);
        }
        text = text + context.getString(R.string.normal2);
        text = text + "y = ";
        String pendiente = Presentacion(AnadirSignoMAS(derA));
        String ordenada = Presentacion(funA);
        String TextoCadena;
        // After a '/' the slope stays bare only when it is one unsigned term with no top-level '*'
        // or '/'; "-2" and "1/2" get parentheses.
        if (SepararEnSumandos(pendiente).size() <= 1 && SepararEnProducto(pendiente).size() <= 1) {
            TextoCadena = "-x/" + pendiente;
        } else {
            TextoCadena = "-x/(" + pendiente + ")";
        }
        // A negative point keeps its own '-' instead of a joining '+'.
        if (pa.indexOf("-") != 0) {
            TextoCadena = TextoCadena + "+";
        }
        TextoCadena = TextoCadena + pa + "/";
        if (SepararEnSumandos(pendiente).size() <= 1 && SepararEnProducto(pendiente).size() <= 1) {
            TextoCadena = TextoCadena + pendiente;
        } else {
            TextoCadena = TextoCadena + "(" + pendiente + ")";
        }
        if (SepararEnSumandos(ordenada).size() <= 1 && SepararEnProducto(ordenada).size() <= 1) {
            if (ordenada.indexOf("-") != 0) {
                TextoCadena = TextoCadena + "+" + ordenada;
            } else {
                TextoCadena = TextoCadena + ordenada;
            }
        } else {
            TextoCadena = TextoCadena + "+(" + ordenada + ")";
        }
        String TextoCadena_aux = text + TextoCadena;
        String TextoCadena_f;
        // Slope 1 gives -x + (a + f(a)) and slope -1 gives x + (f(a) - a); with int a and f(a) the
        // constant is added directly, otherwise it is built as text and evaluated like Tangente's
        // intercept.
        if (pendiente.equals("1")) {
            TextoCadena_f = "-x";
            if (EsNumeroEntero(pa) && EsNumeroEntero(ordenada)) {
                int suma = Integer.parseInt(pa) + Integer.parseInt(ordenada);
                if (suma != 0) {
                    if (suma > 0) {
                        TextoCadena_f = TextoCadena_f + "+";
                    }
                    TextoCadena_f = TextoCadena_f + suma;
                }
            } else {
                String TValue = (pa + "+" + funA).replace("++", "+").replace("+-", "-").replace("-+", "-")
                        .replace("--", "+");
                Log.d(TValue, "VCALCULAR!!");
                String ordenada_origen = CalcularValorRectas("1", TValue);
                if (ordenada_origen.equals("0") != true) {
                    if (ordenada_origen.indexOf("-") != 0) {
                        TextoCadena_f = TextoCadena_f + "+";
                    }
                    TextoCadena_f = TextoCadena_f + ordenada_origen;
                }
            }
        } else if (pendiente.equals("-1")) {
            TextoCadena_f = "x";
            if (EsNumeroEntero(pa) && EsNumeroEntero(ordenada)) {
                int suma = -Integer.parseInt(pa) + Integer.parseInt(ordenada);
                if (suma != 0) {
                    if (suma > 0) {
                        TextoCadena_f = TextoCadena_f + "+";
                    }
                    TextoCadena_f = TextoCadena_f + suma;
                }
            } else {
                String TValue = ("-(" + pa + ")" + "+" + funA).replace("++", "+").replace("+-", "-")
                        .replace("-+", "-").replace("--", "+");
                Log.d(TValue, "VCALCULAR!!");
                String ordenada_origen = CalcularValorRectas("1", TValue);
                if (ordenada_origen.equals("0") != true) {
                    if (ordenada_origen.indexOf("-") != 0) {
                        TextoCadena_f = TextoCadena_f + "+";
                    }
                    TextoCadena_f = TextoCadena_f + ordenada_origen;
                }
            }
        } else if (EsNumeroEntero(pendiente) && EsNumeroEntero(pa) && EsNumeroEntero(ordenada)) {
            // All ints: the line is -x/m + (a + f(a)·m)/m, with the constant reduced by
            // SimplificarResultado, which also moves a negative m's sign: m = 2, a = 1, f(a) = 3
            // gives "-x/2+7/2", and m = -2 gives (1 - 6)/-2 reduced to "5/2" and the line
            // "x/2+5/2".
            if (pendiente.indexOf("-") != -1) {
                TextoCadena_f = "x/" + pendiente.substring(1);
            } else {
                TextoCadena_f = "-x/" + pendiente;
            }
            String ordenada_origen = SimplificarResultado(Integer.parseInt(pa) + Integer.parseInt(ordenada) * Integer.parseInt(pendiente), Integer.parseInt(pendiente));
            if (ordenada_origen.equals("0") != true) {
                if (ordenada_origen.indexOf("-") == -1) {
                    TextoCadena_f = TextoCadena_f + "+";
                }
                TextoCadena_f = TextoCadena_f + ordenada_origen;
            }
        } else {
            String num;
            String den;
            // An int slope with a non-int point or f(a) writes x over |m| with the sign taken from
            // derA; with den 1 and num derA the constant below is (1)*(a)/(m) + f(a).
            if (EsNumeroEntero(pendiente)) {
                if (derA.indexOf("-") != -1) {
                    TextoCadena_f = "x/" + pendiente.substring(1);
                } else {
                    TextoCadena_f = "-x/" + pendiente;
                }
                den = "1";
                num = derA;
            } else if (SepararEnSumandos(pendiente).size() <= 1 && SepararEnProducto(pendiente).size() <= 1) {
                // A fractional slope num/den is inverted as written: -1/m becomes -den/num, with
                // the sign taken from whichever part carries the '-'.
                // Only a '/' outside parentheses splits the slope.
                List<String> factores = SepararEnProductosTotales(derA);
                // Concatenating the items before the first top-level '/' reproduces the text
                // before it, so its length is the '/' position: "-3/4" gives 2, num "-3", den "4"
                // and the line "4x/3".
                int index_barra = factores.indexOf("/") == -1 ? -1 : String.join("", factores.subList(0, factores.indexOf("/"))).length();
                if (index_barra != -1) {
                    num = derA.substring(0, index_barra);
                    den = derA.substring(index_barra + 1);
                    if (num.indexOf("-") == 0) {
                        TextoCadena_f = den + "x/" + Presentacion(AnadirSignoMAS(num.substring(1)));
                    } else if (den.indexOf("-") == 0) {
                        TextoCadena_f = "+" + den.substring(1) + "x/" + Presentacion(AnadirSignoMAS(num));
                    } else {
                        TextoCadena_f = "-" + den + "x/" + Presentacion(AnadirSignoMAS(num));
                    }
                } else {
                    // A slope that is one factor without a top-level '/' is written as -x/m, with
                    // den 1 and num derA.
                    TextoCadena_f = ColocarEcuacion("-x/" + pendiente);
                    den = "1";
                    num = derA;
                }
            } else {
                TextoCadena_f = "-x/(" + pendiente + ")";
                den = "1";
                num = derA;
            }
            // The constant a/m + f(a) is written as (den)*(a)/(num) + f(a), which equals a·den/num
            // for a slope num/den, and is evaluated through CalcularValorRectas like Tangente's
            // intercept.
            String TValue = ("(" + den + ")*(" + pa + ")/(" + num + ")+" + funA).replace("++", "+")
                    .replace("+-", "-").replace("-+", "-").replace("--", "+");
            Log.d(TValue, "VCALCULAR!!");
            String ordenada_origen = CalcularValorRectas("1", TValue);
            if (ordenada_origen.equals("0") != true) {
                if (ordenada_origen.indexOf("-") != 0) {
                    TextoCadena_f = TextoCadena_f + "+";
                }
                TextoCadena_f = TextoCadena_f + ordenada_origen;
            }
        }
        // The reduced line is added only when it differs from the first form.
        if (TextoCadena_f.equals(TextoCadena) != true) {
            TextoCadena_aux = TextoCadena_aux + " \u21d2" + "\n\ty = " + PresentacionFinal(AnadirSignoMAS(TextoCadena_f));
        }
        return TextoCadena_aux;
    }

    /**
     * Turns parser text into display text: exp(1) becomes e, other exp calls become e^, sqrt
     * becomes √ and pi becomes π, and unit coefficients are dropped by textual replacements such
     * as "+1*" to "+". After cleaning parentheses and a leading '+', '*' signs are deleted except
     * where the rule below keeps them. The output is not parser notation: Tangente and Normal send
     * a displayed derivative through AnadirAsteriscos and Notacion before evaluating it.
     */
    public String Presentacion(String fun) {
        String TextoCadena = fun.replace("exp(1)","e");
        TextoCadena = TextoCadena.replace("exp","e^").replace("sqrt","\u221a").replace("pi","\u03c0").replace("(1*","(").replace("+(1)*","+").replace("+(-1)*","-").replace("+1*","+").replace("-1*","-").replace("*1*","*");
        // Cleaning after the renaming lets "e^(x)" lose its parentheses, giving "e^x".
        TextoCadena = QuitarParentesisInnecesarios(TextoCadena, null);
        TextoCadena= QuitarSignoMAS(TextoCadena);
        TextoCadena=QuitarSignoMENOS(TextoCadena);
        char[] chars = TextoCadena.toCharArray();
        int inicio = 0;
        StringBuilder nuevoField = new StringBuilder();

        // A '*' is kept only between two numbers (or number after x or ')') and between two x
        for(int i = 1; i < TextoCadena.length() - 1; i++){
            // Each examined '*' copies the text up to it plus the next character, and inicio moves
            // past that character; a '*' in the first or last position is never examined.
            // "2*x*x+3*4" becomes "2x*x+3*4".
            if(chars[i]=='*'){
                char before = chars[i - 1];
                char next = chars[i + 1];
                if((next=='0'||next=='1'||next=='2'||next=='3'||next=='4'||next=='5'||next=='6'||next=='7'||next=='8'||next=='9')
                        && (before=='0'||before=='1'||before=='2'||before=='3'||before=='4'||before=='5'||before=='6'||before=='7'||before=='8'||before=='9'||before=='x'||before==')')){
                    nuevoField.append(TextoCadena.substring(inicio, i + 2));
                }
                else if(next=='x' && before=='x'){
                    nuevoField.append(TextoCadena.substring(inicio, i + 2));
                }
                else{
                    nuevoField.append(TextoCadena.substring(inicio, i)+chars[i+1]);
                }
                inicio = i+2;
            }
        }
        nuevoField.append(TextoCadena.substring(inicio));
        TextoCadena = nuevoField.toString();
        // Text reduced to nothing is shown as 0.
        if (TextoCadena.equals("")) TextoCadena="0";
        return TextoCadena;


    }

    /**
     * Same as Presentacion, and also drops "(0+", turns "(0-" into "(-" and deletes every "-0" and
     * "+0" that is not the start of a number such as 0.5. These replacements are textual and apply
     * anywhere in the string.
     */
    public String PresentacionFinal(String fun) {
        String TextoCadena = fun.replace("exp(1)","e");
        TextoCadena = TextoCadena.replace("exp","e^").replace("sqrt","\u221a").replace("pi","\u03c0").replace("(0+","(").replace("(0-","(-").replace("(1*","(").replace("+(1)*","+").replace("+(-1)*","-").replace("+1*","+").replace("-1*","-").replace("*1*","*");
        TextoCadena = QuitarParentesisInnecesarios(TextoCadena, null);
        TextoCadena= TextoCadena.replaceAll("-0(?![.0-9])","");
        TextoCadena= TextoCadena.replaceAll("\\+0(?![.0-9])","");
        TextoCadena= QuitarSignoMAS(TextoCadena);
        TextoCadena=QuitarSignoMENOS(TextoCadena);
        char[] chars = TextoCadena.toCharArray();
        int inicio = 0;
        StringBuilder nuevoField = new StringBuilder();

        // Same '*' removal as in Presentacion, run after the zero terms have been deleted.
        for(int i = 1; i < TextoCadena.length() - 1; i++){
            if(chars[i]=='*'){
                char before = chars[i - 1];
                char next = chars[i + 1];
                if((next=='0'||next=='1'||next=='2'||next=='3'||next=='4'||next=='5'||next=='6'||next=='7'||next=='8'||next=='9')
                        && (before=='0'||before=='1'||before=='2'||before=='3'||before=='4'||before=='5'||before=='6'||before=='7'||before=='8'||before=='9'||before=='x'||before==')')){
                    nuevoField.append(TextoCadena.substring(inicio, i + 2));
                }
                else if(next=='x' && before=='x'){
                    nuevoField.append(TextoCadena.substring(inicio, i + 2));
                }
                else{
                    nuevoField.append(TextoCadena.substring(inicio, i)+chars[i+1]);
                }
                inicio = i+2;
            }
        }
        nuevoField.append(TextoCadena.substring(inicio));
        TextoCadena = nuevoField.toString();
        if (TextoCadena.equals("")) TextoCadena="0";
        return TextoCadena;


    }

}
