/*
 * Finds control blocks that match a pattern and collects their locations into a FootprintSet typed
 * as BRANCH. A non-DU scope is broken into its level-2 scopes and each is evaluated again. For a
 * DU, each control block is checked against the optional mask and then confinedMatch, and every
 * hit goes through gatherCB, which collects it and invokes the Confinement after-advice on its
 * location.
 */
package prism.callex;

import prism.error.PrismException;
import prism.framework.AtomicFingerprint;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.index.ControlBlock;
import prism.framework.index.DU;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;

@SuppressWarnings("unchecked")
public class CBFingerprint extends AtomicFingerprint  {

	public CBFingerprint(PrismPattern pattern) {
		super(pattern);
	
		
	}

	
	
	@Override
	public void negate() {		
		getPattern().negate();				
	}
						
	
	public void evaluate(DU du, FootprintSet fps){
		fps.setType(FootprintSet.BRANCH);
						
		ControlBlock[] cbs = du.getCBs();
		
		// A PrismException from the mask or the match skips only that block, and the loop moves on
		// to the next one.
		for( int i = 0; i < cbs.length; i++) 
		 try {		
							
			if((this.getMask() == null ) || !this.getMask().isMaskedOut(cbs[i].getScope()))				
				
				if(confinedMatch(getPattern(), cbs[i]))//match this footprint to the fingerprint specification
					gatherCB(fps, cbs[i]);
									
		 } catch (PrismException e) { }
	}
	private void gatherCB(FootprintSet fps, ControlBlock controlBlock) {
		
		 // The footprint must be set before collect, because Confinement's afterCollect reads it
		 // back through getFootprint.
		 controlBlock.getLocation().setFootprint(controlBlock);	
		 fps.collect(controlBlock.getLocation());		
		 Confinement.aspectOf().ajc$after$prism_callex_Confinement$2$186e674e(controlBlock.getLocation());
		
	}



	private void gatherFootprint(FootprintSet fps, FootprintSet sfps) {
		
		fps.collect(sfps);	
		
	}



	@Override
	public void evaluate(SourceElement scope, FootprintSet fps) {				

		
		if(!(scope instanceof DU)) {
			SourceElement[] components = Util.getAllScopesofLevel( scope, 2);			
			
			for(int i = 0; i < components.length ; i++)
				evaluate(components[i], fps);
			
			
		} else {						
			
			evaluate((DU)scope, fps);
						
		}
			
	}
	
	
	 
	
}
