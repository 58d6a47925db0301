/*
 * Static string helpers that render JDT methods and types as text signatures and combine string
 * arrays and Vectors. getMethods builds its text from the type's simple name and one getMethod
 * signature per method, and add merges two arrays so the first keeps its order and the second adds
 * only entries not already present.
 */
package ca.ut.msrg.prism.views;

import java.util.Vector;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class ClassUtility {

    /**
     * Builds "pkg.Type.name(a|b)" from parameter names, not types. With no parameters it is
     * "pkg.Type.name()".
     */
    public static String getMethod(IMethod method) throws JavaModelException {
        String str = method.getDeclaringType().getFullyQualifiedName('.') + "."
                + method.getElementName() + "(";
        String[] p = method.getParameterNames();
        for (int j = 0; j < p.length; j++)
            str = str + p[j] + "|";
        // The guard keeps the opening parenthesis from being cut off when there are no parameters.
        if (p.length > 0)
            str = str.substring(0, str.length() - 1);
        str = str + ")";
        return str;
    }

    /**
     * Gives the simple type name and then one comma-separated signature per method, e.g.
     * "T,p.T.m(x),p.T.n()"; a type with no methods yields just "T", because the final substring
     * removes the single trailing comma.
     */
    public static String getMethods(IType type) throws JavaModelException {
        IMethod[] methods = type.getMethods();
        String str = type.getElementName() + ",";

        for (int j = 0; j < methods.length; j++) {
            str = str + getMethod(methods[j]) + ",";
        }
        str = str.substring(0, str.length() - 1);
        return str;
    }

    /**
     * Every entry of oldlist is kept, repeats included, and each entry of list is appended only if
     * not yet present; so {a,a} plus {a,b,b} gives {a,a,b}.
     */
    public static String[] add(String[] oldlist, String[] list) {
        Vector vector = new Vector();
        for (int i = 0; i < oldlist.length; i++) {
            vector.addElement(oldlist[i]);

        }
        for (int i = 0; i < list.length; i++) {
            String sig = list[i];
            if (!vector.contains(sig))
                vector.addElement(sig);
        }
        String[] s = new String[vector.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = (String) vector.elementAt(i);
        }
        return s;
    }

    private static boolean isDuplicate(String string, String[] oldlist) {
        for (int i = 0; i < oldlist.length; i++) {
            if (string.equals(oldlist[i]))
                return true;
        }
        return false;
    }

    /**
     * Splits on each literal occurrence of the separator, e.g. "a,b," on "," gives "a", "b", "";
     * the pieces keep their whitespace, while input with no separator comes back as one trimmed
     * element.
     */
    public static Vector splitStringBySeperator(String s, String seperator) {
        Vector v = new Vector();
        if (s.indexOf(seperator) != -1) {
            while (s.indexOf(seperator) != -1) {
                String id = s.substring(0, s.indexOf(seperator));
                v.addElement(id);
                s = s.substring(s.indexOf(seperator) + seperator.length());
            }
            v.addElement(s);
        } else {
            v.addElement(s.trim());
        }
        return v;
    }

    /**
     * Each element is cast to String, so a Vector holding any other type throws
     * ClassCastException.
     */
    public static String[] stringVectorToArray(Vector v) {
        String[] sa = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            sa[i] = (String) v.elementAt(i);
        }
        return sa;
    }

}
