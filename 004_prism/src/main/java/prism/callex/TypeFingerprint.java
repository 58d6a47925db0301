/*
 * Collects footprints of Java declaration units, their class variables, or their new and call
 * methods whenever the fingerprint's pattern matches them. The public evaluate(SourceElement)
 * marks the set as TYPE and dispatches to the Method or DU overload. The DU overload either scans
 * class variables when isField is set, or matches the unit itself and then each NEW or CALL
 * method. Every match goes through matchesWithConfinement, which first requires any confinement
 * fingerprint to yield a footprint for the element's enclosing unit. Each collected footprint is
 * followed by the Confinement aspect's after advice, even if collecting throws.
 */
package prism.callex;

import java.util.Vector;

import org.aspectj.internal.lang.annotation.ajcITD;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.AtomicFingerprint;
import prism.framework.PrismMask;
import prism.framework.Scope;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.Block;
import prism.framework.index.DU;
import prism.framework.index.ForeignDU;
import prism.framework.index.JDU;
import prism.framework.index.Method;
import prism.framework.index.OODU;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;
import prism.pattern.InvocationPattern;
import prism.pattern.PrismPattern;

/**
 * evaluates to 1 when the internal pattern matches the SourceElment.
 */
public class TypeFingerprint extends AtomicFingerprint
{

    /**
     * When true, a DU is evaluated through its class variables instead of through the unit and its
     * methods, and toString reports a field declaration.
     */
    public boolean isField = false;

    public TypeFingerprint(PrismPattern pattern)
    {
        super(pattern);
        // Only invocation patterns are given kind 1; other pattern types are stored as passed.
        if (pattern instanceof InvocationPattern)
            ((InvocationPattern) pattern).setKind(1);
    }

    public TypeFingerprint(String pattern) {
        // The string is always wrapped in an InvocationPattern, which then gets kind 1 just as in
        // the other constructor.
        super(new InvocationPattern(pattern));
        PrismPattern p = getPattern();
        if (p instanceof InvocationPattern)
            ((InvocationPattern) p).setKind(1);
    }

    /**
     * Help method to Evaluate variable vector
     * @param vars
     * @param set footprint set
     */
    private void evaluate(Vector vars, FootprintSet set ) 
    {
    	// Each variable is tested on its own, so one vector can add several footprints to the set.
    	for(int i=0; i< vars.size(); i++) 
	    {
	    	PrismPattern pattern = getPattern();
	    	Variable v = (Variable)vars.get(i);
	    	if ( matchesWithConfinement( pattern, v ) )
	    	{
	    		PrismFootprint fp = v.getLocation();
                // The location is tagged with the matching variable before collect, so the set
                // receives it already tagged.
                fp.setFootprint(v);
                try {
                    set.collect(fp);
                } finally {
                    // Running the Confinement aspect's after advice in finally means it sees the
                    // footprint whether or not collect throws.
                    Confinement.aspectOf().ajc$after$prism_callex_Confinement$2$186e674e(fp);
                }
	    	}
	    }
    }
    
    /**
     * evaluates a DU into 1 or 0 based on weather the pattern matches it.
     * 
     * @param du
     * @param set footprint set
     */
    public void evaluate(DU du, FootprintSet set )
    {
        // we only allow types though so just set it to a type
        set.setType(FootprintSet.TYPE);

        // Non-JDU units add nothing, but the set has already been typed as TYPE.
        if (!(du instanceof JDU)) 
        {
            return;
        }
        
        JDU jdu = (JDU) du;
        if (isField) {
        	
        	// First check for masks
        	if ( this.getMask() != null ) {
        		// A masked-out unit contributes none of its variables.
        		if ( this.getMask().isMaskedOut(du) )
        			return;
        	}
        	
        	// In field mode the unit's methods are not evaluated at all.
        	Vector vars = ((JDU) du).getClassVars();
            evaluate(vars, set);
        }
        else 
        {
        	 PrismPattern  pattern = getPattern();   	 
             PrismMask mask = getMask();
        	// A PrismException from the mask or the match is caught below, so the method loop
        	// still runs for this unit.
        	try {
        		if ( mask != null ) 
	        	{
	               // Returning here skips both the unit's own match and all of its methods.
	               if ( mask.isMaskedOut(du ))
	            	   return;    	
	        	}

	            if (matchesWithConfinement(pattern, jdu)) 
	            {
	                du.getLocation().setFootprint(du);
	                PrismFootprint location = du.getLocation();
	                try {
	                    set.collect(location);
	                } finally {
	                    Confinement.aspectOf().ajc$after$prism_callex_Confinement$2$186e674e(location);
	                }
	            }
        	} 
	        catch(PrismException e) {
	        }  
        	
	        // Evaluate methods
	        Method[] methods = jdu.getMethodsByType(OODU.NEW | OODU.CALL);
	        // A null array counts as no methods; each NEW or CALL method goes to the Method
	        // overload, which applies the mask to that method's scope.
	        for (int i = 0; methods!= null && i < methods.length; i++) 
	        {
	            Method method = methods[i];
	            evaluate(method, set);
	        }
        }
    }
    
    public void evaluate(Method method, FootprintSet set )
    {
        // First check for masks
    	PrismMask mask = getMask();
        if ( mask != null )
        {
           // The mask is tested against the method's scope, not against the method itself.
           if ( mask.isMaskedOut(method.getScope() ))
               return;
        }

        PrismPattern pattern = getPattern();
        if (matchesWithConfinement(pattern, method)) 
        {
            PrismFootprint fp = method.getLocation();
            fp.setFootprint(method);
            try {
                set.collect(fp);
            } finally {
                Confinement.aspectOf().ajc$after$prism_callex_Confinement$2$186e674e(fp);
            }
        }
    }

    @Override
    public void evaluate(SourceElement element, FootprintSet set )
    {
        // The set is typed TYPE before dispatch, so it stays marked even when the element is
        // rejected with an exception.
        set.setType(FootprintSet.TYPE);
        if (element instanceof Method)
            evaluate((Method) element, set);
        else if (element instanceof DU)
            evaluate((DU) element, set);
        else
            throw new PrismException("Cannot evaluate "
                + element.getClass().toString() + " in type fingerprint");
    }

    @Override
    public String toString()
    {
        if(isField)
            return "field declaration: " + getPattern().toString();
        return "type declaration: " + getPattern().toString();
    }

    /**
     * if confinement_ has been set, then match using it. Otherwise just match
     * using the pattern
     * 
     * @param pattern
     *            pattern to match
     * @param o
     *            object to check for a match
     * @return true if pattern matches
     */
    private boolean matchesWithConfinement(PrismPattern pattern, Object o)
    {
        // Without a confinement, or for an object that is not a SourceElement, the pattern alone
        // decides.
        if ((confinement_ != null) && (o instanceof SourceElement))
        {
            DU du = null;
            // For a sent message the confining unit is looked up in the current world, by return
            // type for a field reference and by receiver name otherwise.
            if (o instanceof SentMessage)
            {
            		SentMessage sm = (SentMessage)o;
            		if(sm.isFieldRef_)
            		{
            			du = Prism.getInstance().getCurrentWorld().lookUp(((SentMessage) o)
                    		.getReturnType());
            		}

            		else
            			du = Prism.getInstance().getCurrentWorld().lookUp(((SentMessage) o)
            				.getReceiverName());

            }
            else if ((o instanceof Variable) || (o instanceof Block)
                || (o instanceof Method))
                // enclosing DU of the element
                du = (DU) Util.getScopeAtLevel((SourceElement) o, 2);
            else if (o instanceof DU)
                du = (DU) o;

            if (du != null)
            {

            	// A foreign unit never satisfies a confinement, so elements confined to one never
            	// match.
            	if (du instanceof ForeignDU)
            		return false;

                // A fresh set keeps the confinement's footprints away from the caller's set; they
                // are only counted, and one or more lets the pattern decide.
                FootprintSet set = new FootprintSet();

                confinement_.evaluate(du, set);
                if (set.size() > 0)
                    return pattern.matches(o);
                else
                    return false;
            }
            else
                return false;
        }
        else

            return pattern.matches(o);

    }

    @ajcITD(targetType = "prism.callex.TypeFingerprint", name = "getScope", modifiers = 1)
    public int getScope() {
        // getScope is supplied by the Scope aspect as an inter-type method, and this simply
        // forwards to it.
        return Scope.ajc$interMethod$prism_framework_Scope$prism_callex_TypeFingerprint$getScope(this);
    }

}
