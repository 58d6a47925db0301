/*
 * A mask whose pattern comes from running a converted task. Before each masking check, the task is
 * run unless its state is already 4. The task's footprints are then turned into a pattern, which
 * is added as an include, or as an exclude when the mask is negated. The check itself is then left
 * to the base mask logic.
 */
package prism.framework;

import prism.converter.ConvertedTask;
import prism.error.PrismException;
import prism.framework.index.SourceElement;
import prism.pattern.PrismPattern;

public class AutoFingerprintMask extends PrismMask {

	private ConvertedTask task_;
	
	
	public AutoFingerprintMask(ConvertedTask task){
		this.task_ = task;
	}
	
	
	
	public boolean isMergable() {
		return false;
	}

	public Mergable merge(Mergable element, int kind) {
		return null;
	}

	protected boolean matched(Object target, PrismPattern pattern)
			throws PrismException {
		return pattern.matches(target);
	}
	
	protected boolean maskedOut(Object ele){ 
		computePattern();
		return super.maskedOut(ele);
	}
	
	private void computePattern(){
		// If the task's state is 4 nothing is recomputed; any other state runs the task again and
		// adds another pattern.
		if (task_.getState() == 4){
			return;
		}
		PrismEngine.runTask(task_);
		
		PrismPattern pattern = Util.convertToPattern(task_.getFootprints());
		//keep this pattern
		if (!isNegated()){
			includes(pattern);
		}else{
			excludes(pattern);
		}
	}


	public SourceElement[] getElements(Object target) {
		// The target must be a SourceElement, or the cast throws.
		return new SourceElement[]{(SourceElement)target};
	}



}
