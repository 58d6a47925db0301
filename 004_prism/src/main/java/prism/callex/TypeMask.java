/*
 * Decides whether a type-level mask pattern covers a target, and finds the enclosing scopes the
 * mask is tested against. matched rejects some scope levels and hands array patterns to their own
 * matcher. Otherwise it treats namespaces as always matched, checks classes by full type name
 * under a wildcard method pattern, and matches Java methods with the invocation pattern.
 * getElements gathers every scope at the mask's own level around a source element, and the mask is
 * never merged.
 */
package prism.callex;

import org.aspectj.internal.lang.annotation.ajcITD;

import prism.error.PrismException;
import prism.framework.Mergable;
import prism.framework.PrismMask;
import prism.framework.Scope;
import prism.framework.Util;
import prism.framework.index.DU;
import prism.framework.index.INameSpace;
import prism.framework.index.JMethod;
import prism.framework.index.SourceElement;
import prism.pattern.ArrayPattern;
import prism.pattern.InvocationPattern;
import prism.pattern.PrismPattern;

/**
 * Type Masks match over any combination of package, class, and method name
 */
public class TypeMask extends PrismMask {
    @Override
    public boolean matched( Object target, PrismPattern pattern)
    {

        int scope= this.getScope();
        // Scope levels 16, 32 and 64 are refused outright, before the pattern is looked at.
        if (scope == 16 || scope == 32 ||
        		scope == 64 )
            throw new PrismException(
                    "Can't handle non-type pattern in type mask");
        else if (pattern instanceof ArrayPattern)
        {
            return ((ArrayPattern) pattern).matched(target);
        }
        else
        {
            // Any pattern that is not an ArrayPattern is cast to InvocationPattern; another kind
            // fails with ClassCastException.
            InvocationPattern p = (InvocationPattern) pattern;
            // Namespaces pass a type mask unconditionally.
            if ((target instanceof INameSpace))
                return true;
            else if (target instanceof DU)
            {
                // A class can only be checked when the method part is the wildcard, and then only
                // its full name is compared with the pattern's type name.
                if (!p.getMsgName().equals("__wild_method__"))
                    throw new PrismException(
                            "Cannot evaluate class within smaller pattern.");
                else
                {
                	return p.matchTypeName(((DU)target).fullName());
                }
            }
            else if (target instanceof JMethod)
                return p.matches(target);
            else 
            	throw new PrismException("Don't handle non-type pattern in type mask");
        }
    }
    
    /**
     * Type masks are never combined, and merge returns null accordingly.
     */
    public boolean isMergable()
    {
        return false;
    }
    
    public Mergable merge(Mergable other , int operation)
    {
        return null;
    }
    
    @Override
    public SourceElement[] getElements(Object target)
    {
        SourceElement e = (SourceElement) target;
        PrismPattern pattern = null;


        if (getExcludes() == null)
            pattern = getIncludes();
        else
            pattern = getExcludes();

        SourceElement[] es = null;
        try 
        {
          // Any failure while gathering the scopes is printed and rethrown as a PrismException, so
          // callers see a single error type.
          es = Util.getAllScopesofLevel(e, getScope());
        } 
        catch(Exception ex) 
        {
            ex.printStackTrace();
          throw new PrismException("Non-type pattern found in type mask. This should be a compiler error");    
        }

        return es;    }

    @ajcITD(targetType = "prism.callex.TypeMask", name = "getScope", modifiers = 1)
    public int getScope() {
        return Scope.ajc$interMethod$prism_framework_Scope$prism_callex_TypeMask$getScope(this);
    }

}
