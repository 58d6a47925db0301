/*
 * Restricts pattern matches made inside fingerprints to elements whose DU passes the fingerprint's
 * confinement_ fingerprint. It also tags collected footprints with their enclosing scope.
 * aroundMatches intercepts PrismPattern.matches calls made from a fingerprint, resolves a DU for
 * the argument and evaluates confinement_ on it into a fresh FootprintSet. The match goes ahead
 * only if that set is non-empty. afterCollect runs after FootprintSet.collect in three fingerprint
 * classes and is also reached through the singleton from aspectOf.
 */
package prism.callex;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import prism.Prism;
import prism.framework.PrismFingerprint;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.Block;
import prism.framework.index.DU;
import prism.framework.index.ForeignDU;
import prism.framework.index.Method;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;
import prism.pattern.PrismPattern;

@Aspect 
public class Confinement  {

	private static final Confinement ajc$perSingletonInstance = new Confinement();

	/** the woven callers reach the aspect through this */
	public static Confinement aspectOf() {
		return ajc$perSingletonInstance;
	}

	/** the woven form of afterCollect */
	public void ajc$after$prism_callex_Confinement$2$186e674e(PrismFootprint fp) {
		afterCollect(fp);
	}

	@Pointcut(value = "call(* prism.pattern.PrismPattern.matches(..)) && args(e) && this(f+) && target(p)", argNames = "f,e,p")
	void fingerprint(PrismFingerprint f, Object e, PrismPattern p){}
	
	@Around("fingerprint(f, e, p)") 
	public boolean aroundMatches (ProceedingJoinPoint jp, PrismFingerprint f, Object e, PrismPattern p) throws Throwable {
		
		// Without a confinement, or for an argument that is not a SourceElement, the match runs
		// unchanged.
		if( (f).confinement_ != null && e instanceof SourceElement) {
		  
			DU scope = null;
			
			// A sent message's DU is looked up in the current world by return type when it is a
			// field reference, and by receiver name otherwise. getCurrentWorld throws if no world
			// is loaded.
			if( e instanceof SentMessage) {
				if(((SentMessage)e).isFieldRef_) 
					scope = Prism.getInstance().getCurrentWorld().lookUp(((SentMessage)e).getReturnType());				
				else
					scope = Prism.getInstance().getCurrentWorld().lookUp(((SentMessage)e).getReceiverName());
				
			} else if (e instanceof Variable || e instanceof Block || e instanceof Method)
				scope = (DU) Util.getScopeAtLevel((SourceElement)e, 2); 
			else if ( e instanceof DU)
				scope = (DU) e;

			// An element for which no DU can be resolved fails the match.
			if ( scope != null) {
				
				// A ForeignDU fails the match without the confinement being evaluated.
				if(scope instanceof ForeignDU)
					return false;
				
				FootprintSet s = new FootprintSet();
				
				
				(f).confinement_.evaluate(scope, s);			
			
				if (s.size() > 0)
					return proceed(jp, f, e, p);
				else
					return false; 
					
			} else return false; 
			
		} 
		else 
			return proceed(jp, f, e, p);
					
			
	 	}  
	
	// proceed expects the bound this, then target, then args
	private static boolean proceed(ProceedingJoinPoint jp, PrismFingerprint f, Object e, PrismPattern p) throws Throwable {
		// Passes f, p, then e; swapping p and e would hand the wrong objects to the proceeding
		// call.
		return ((Boolean) jp.proceed(new Object[]{f, p, e})).booleanValue();
	}
	
	@After("call(* FootprintSet.collect(..)) && args(fp) && (within(CBFingerprint) || within(InvocationFingerprint) || within(TypeFingerprint))")
	public   void afterCollect(PrismFootprint fp) {
	
		// DU footprints get no auxiliary value; every other footprint records its level-0 scope as
		// auxiliary.
		if(!(fp.getFootprint() instanceof DU))				
			fp.setAuxilary(Util.getScopeAtLevel(fp.getFootprint(), 0));
		
	}
	
}
