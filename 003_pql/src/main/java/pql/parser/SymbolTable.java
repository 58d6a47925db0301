/*
 * Holds a query's named definitions and turns references to them into Prism fingerprints, masks
 * and tasks for the engine to run. Definitions enter through storeSymbol, keyed by name.
 * getFingerprint and getMasks resolve a VariableX recursively: compound variables split into left
 * and right parts joined by their relationship, and ID references are followed until a literal is
 * reached, whose pattern kind comes from the defining element's type. The task builders wrap those
 * fingerprints with within or around clauses into nested, filtered or boolean composite tasks,
 * reading the shared infer flag and the intable confinements. evaluateTask runs one task, keeps
 * its footprints in currentresults_ and notifies the registered listeners, while processBatch runs
 * several tasks in one engine.
 */
package pql.parser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pql.Logger;
import pql.io.IResult;
import pql.io.Result;
import pql.remote.IPrismTaskListener;

import prism.callex.CBFingerprint;
import prism.callex.CBMask;
import prism.callex.GroupFingerprint;
import prism.callex.GroupMask;
import prism.callex.InvocationFingerprint;
import prism.callex.MsgMask;
import prism.callex.REMask;
import prism.callex.RegExpFingerprint;
import prism.callex.TypeFingerprint;
import prism.callex.TypeMask;
import prism.converter.ConvertedTask;
import prism.framework.AtomicFingerprint;
import prism.framework.AutoFingerprintMask;
import prism.framework.AutoFingerprintTask;
import prism.framework.BooleanCompositeTask;
import prism.framework.CompositeFingerprint;
import prism.framework.CompositeMask;
import prism.framework.FilteredTask;
import prism.framework.NestedTask;
import prism.framework.PrismEngine;
import prism.framework.PrismFingerprint;
import prism.framework.PrismMask;
import prism.framework.PrismTask;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.index.ControlBlock;
import prism.pattern.CBPattern;
import prism.pattern.InvocationPattern;
import prism.pattern.PrismPattern;
import prism.pattern.REPattern;

public class SymbolTable {
	/**
	 * Maps a symbol name to its PQLElement; storing under an existing name replaces the old
	 * element.
	 */
	private Hashtable table_ = new Hashtable();
	
	/**
	 * Maps a VariableX to a type name, which getAutomaticVariable turns back into a type ID.
	 */
	private Hashtable automaticvar_ = new Hashtable();
	
	private Vector listeners_ = new Vector();
	
	/**
	 * Footprints of the last evaluateTask run that produced a set; a run with no set leaves this
	 * unchanged.
	 */
	public FootprintSet currentresults_;
	
	public Hashtable convertertable = new Hashtable(); 
	
	/**
	 * Maps a PQLElement to the fingerprint used as the confinement_ of fingerprints built from
	 * that element.
	 */
	public Hashtable intable = new Hashtable();
	
	/**
	 * When set, within and around clauses that name a plain filter instead of a stored task are
	 * rejected, and nested tasks are marked as inferred.
	 */
	public boolean infer = false;
	
	private int count = 0;
	
	/**
	 * Prefix of generated names; listSymbol hides every symbol whose name starts with it.
	 */
	private String basename = "__var";
	
	
	/**
	 * Appends the counter to the prefix and then advances it, so successive calls give "__var0",
	 * "__var1" and so on.
	 */
	public String getNextVarName(){
		return basename + (count++);
	}
	
	public int getAutomaticVariable(VariableX x){
		return PQLElement.getTypeID((String)automaticvar_.get(x));
	}
	
	public void storeAutomaticVariable(VariableX x, String type){
		automaticvar_.put(x, type);		
	}
	
	/**
	 * Only logs a replacement and never rejects it, so a later definition under the same name
	 * wins.
	 */
	public void storeSymbol(PQLElement element) throws PQLException {
		if(table_.get(element.name_) != null){
			Logger.log("Variable \"" + element.name_ + "\" overwritten.");		
		}		
		table_.put(element.name_, element);
	}
	
	public void intable(PQLElement e, PrismFingerprint f){
		intable.put(e, f);
	}
	
	public PrismFingerprint intable(PQLElement e){
		return (PrismFingerprint)intable.get(e);
	}
	
	/**
	 * Returns null for an unknown name; callers such as getFingerprint and processWithinClause
	 * turn that into a PQLException.
	 */
	public PQLElement getSymbol(String name) {
		Object o = table_.get(name);
		if(o != null){
			return (PQLElement)o;			
		}
		else
			return null;
	}
	
	/**
	 * With a filter, processWithinClause gets no fingerprint, so the AutoFingerprintTask itself is
	 * what gets nested or masked.
	 */
	public PrismTask makePrismTask(ConvertedTask x, Object filter){
		AutoFingerprintTask t = new AutoFingerprintTask(x);
		
		if(filter == null){
			return t;			
		}
		return processWithinClause(filter, null, t);
	}
	
	/**
	 * The around clause is either a VariableX naming a stored task or filter, or a ready
	 * PrismTask. A negated clause is first flipped to positive so the inner task is built
	 * unnegated. The negation is then expressed by masking the filtered task with ct's mask and
	 * combining it with a plain task for ct in a BooleanCompositeTask with operator code 4.
	 */
	public PrismTask makePrismAroundTask(ConvertedTask ct, Object aroundclause){
		if(aroundclause == null){
			return makePrismTask(ct, null);
		}
		
		AutoFingerprintMask mask = new AutoFingerprintMask(ct);
		PrismTask t = null;
		boolean negated = false;
		// negate() changes the clause object itself, so any later use of the same VariableX or
		// task sees it unnegated.
		if(aroundclause instanceof VariableX){
			negated =((VariableX)aroundclause).negated();
			if(negated){
				((VariableX)aroundclause).negate();				
			}
		}
		if(aroundclause instanceof PrismTask){
			negated =((PrismTask)aroundclause).negated();
			if(negated) ((PrismTask)aroundclause).negate();				
		}
		
		// A name bound to a stored PrismTask reuses that task; any other name is read as a filter
		// and becomes a fingerprint task, which infer mode forbids.
		if(aroundclause instanceof VariableX){
			Object found = getSymbol(((VariableX)aroundclause).value_);
			if(found != null && found instanceof PQLElement){
				PQLElement e = (PQLElement)found;
				if(e.value_ instanceof PrismTask){
					t = (PrismTask)e.value_;
				}
				else{
					if(infer){
						throw new PQLException("the iaround clause can only used in nested queries.");
					}
				}				
			}
			if(t == null){
				PrismFingerprint f = getFingerprint((VariableX)aroundclause, null);
				t = new PrismTask(f);	
			}
				
		}
		else if(aroundclause instanceof PrismTask){
			t = (PrismTask)aroundclause;			
		}
		
		t = new FilteredTask(ct, t, 1);
		
		if(negated){			
			t.setMask(mask);
			
			PrismTask outertask = makePrismTask(ct, null);
			t = new BooleanCompositeTask(outertask, t, 4);
		}
		
		t.setKind(1);
		return t;
	}
	
	/**
	 * Has the same shape as the ConvertedTask variant, but the subject is the filter named by x,
	 * which must be defined, of known type and not itself a stored task. Without an around clause
	 * the result is just a PrismTask for x's fingerprint.
	 */
	public PrismTask makePrismAroundTask(VariableX x, Object aroundclause){
		Object symbol = getSymbol(x.value_);
		if(symbol == null){
			throw new PQLException("Filter " + x.value_ + " is undefined.");				
		}
		
		PQLElement element = (PQLElement)symbol;
		
		if(element.type_ == PQLElement.UNKNOWN){
			throw new PQLException("Variable " + element.name_ + " type: " + element.type_ + " is illegal. Only filters are allowed");				
		}
		
		if(element.value_ instanceof PrismTask){
			throw new PQLException("Task definition " + element.name_ + " is not allowed at this position of the query");				
		}
		
		PrismFingerprint finger = getFingerprint(x, null);
		PrismTask t = null;		
		if(aroundclause == null){
			return new PrismTask(finger);
		}
		
		boolean negated = false;
		if(aroundclause instanceof VariableX){
			negated =((VariableX)aroundclause).negated();
			if(negated){
				((VariableX)aroundclause).negate();				
			}
		}
		if(aroundclause instanceof PrismTask){
			negated =((PrismTask)aroundclause).negated();
			if(negated) ((PrismTask)aroundclause).negate();				
		}
		
		if(aroundclause instanceof VariableX){
			Object found = getSymbol(((VariableX)aroundclause).value_);
			if(found != null && found instanceof PQLElement){
				PQLElement e = (PQLElement)found;
				if(e.value_ instanceof PrismTask){
					t = (PrismTask)e.value_;
				}
				else{
					if(infer){
						throw new PQLException("the iaround clause can only used in nested queries.");
					}
				}				
			}
			if(t == null){
				PrismFingerprint f = getFingerprint((VariableX)aroundclause, null);
				t = new PrismTask(f);	
			}
				
		}
		else if(aroundclause instanceof PrismTask){
			t = (PrismTask)aroundclause;
		}		
		
		t = new FilteredTask(finger, t, 1);
		
		if(negated){			
			// The mask comes from the subject filter x, not from the around clause.
			t.setMask(getMasks(x, null));
			
			PrismTask outertask = new PrismTask(finger);			
			t = new BooleanCompositeTask(outertask, t, 4);
		}

		
		t.setKind(1);
		return t;
	}
	
	/**
	 * When x names a stored task, that task is returned as is and withinclause is ignored.
	 * Otherwise the confinement is taken from intable for the element named by x, or is null when
	 * no element has that name.
	 */
	public PrismTask makePrismTask(VariableX x, Object withinclause) throws PQLException {
		try{
			Object o = getSymbol(x.value_);
			if(o != null && o instanceof PQLElement){
				PQLElement e = (PQLElement)o;
				if(e.value_ instanceof PrismTask)
				{
					return (PrismTask)e.value_;
				}
			}
			
			PrismFingerprint f =  getFingerprint(x, null);
			f.confinement_ = getSymbol(x.value_) == null? null : ((PrismFingerprint)intable.get(getSymbol(x.value_)));
			PrismTask t = new PrismTask(f);

			if(withinclause == null)
			{
				return t;
			}
			return processWithinClause(withinclause, f, t);
		}
		catch(PQLException e){
			throw e;
		}
	}
	
	/**
	 * A VariableX clause must name a defined element of known type. If the element's value is a
	 * VariableX it is a filter, and its masks are set on t. Otherwise the value is a stored task,
	 * and t becomes a NestedTask inside it, built from f or, when f is null, from t as an
	 * AutoFingerprintTask. A PrismTask clause is nested in the same way.
	 */
	private PrismTask processWithinClause(Object withinclause, PrismFingerprint f, PrismTask t){
		Object result = t;
		if(withinclause instanceof VariableX){
			VariableX filter = (VariableX)withinclause;			
			Object symbol = getSymbol(filter.value_);
			if(symbol == null){
				throw new PQLException("Filter " + filter.value_ + " is undefined.");				
			}
			PQLElement element = (PQLElement)symbol;
			
			if(element.type_ == PQLElement.UNKNOWN){
				throw new PQLException("Variable " + element.name_ + " type: " + element.type_ + " is illegal. Only filters are allowed");				
			}
			
			PrismMask mask = null;
			if(element.value_ instanceof VariableX)
			{							
				// Only a stored task can be nested, so a filter is refused in infer mode.
				if(infer){
					throw new PQLException("the iwithin clause can only used in nested queries.");
				}
				mask = getMasks(filter, null);
				((PrismTask)result).setMask(mask);				
			}
			else
			{
				PrismTask task = (PrismTask)element.value_;
				if(f != null)
					result = new NestedTask(task, f);			
				else
					result = new NestedTask(task, (AutoFingerprintTask)result);
				((NestedTask)result).inferred(infer);				
				// "within not" keeps the footprints that are not within the task stored in the table
				if(filter.negated())
					result = new BooleanCompositeTask(t, (PrismTask)result, 4);
			}
		}
		else if(withinclause instanceof PrismTask && f != null){
			result = new NestedTask((PrismTask)withinclause, f);	
			((NestedTask)result).inferred(infer);
		}
		else if(withinclause instanceof PrismTask && result instanceof AutoFingerprintTask )
		{
			result = new NestedTask((PrismTask)withinclause, (AutoFingerprintTask)result);			
			((NestedTask)result).inferred(infer);
		}
		else
		{
			// Reached for any other clause object, or for a PrismTask clause when f is null and t
			// is not an AutoFingerprintTask.
			throw new PQLException("Compiler error: within clause has mysterious tokens");
		}
		return (PrismTask)result;
	}
	
	/**
	 * At each atomic leaf, p takes the leaf's current pattern as its target and is installed as
	 * the leaf's new pattern, so the regular expression wraps every leaf. Composite nodes recurse
	 * into their first two fingerprints only.
	 */
	private void populateREPattern(REPattern p, PrismFingerprint fp){
		if(fp instanceof AtomicFingerprint){
			p.setTargetPattern(((AtomicFingerprint)fp).getPattern());
			((AtomicFingerprint)fp).setPattern(p);
		}
		else if(fp instanceof CompositeFingerprint){
			PrismFingerprint[] fps = ((CompositeFingerprint)fp).getFingerprints();
			populateREPattern(p, fps[0]);
			populateREPattern(p, fps[1]);			
		}
	}
	
	/**
	 * Handles three shapes. A compound variable builds both sides: when exactly one side is a
	 * RegExpFingerprint, its REPattern is pushed onto the other side's leaves and that side is
	 * returned alone; otherwise a CompositeFingerprint joins the sides. An ID resolves its symbol.
	 * A literal takes its pattern kind from root's type, so root must be non-null on that path.
	 */
	public PrismFingerprint getFingerprint(VariableX x, PQLElement root) throws PQLException {
		PrismFingerprint f = null;
		
		if(x instanceof CompoundVariableX){
			CompoundVariableX cx = (CompoundVariableX)x;
			PrismFingerprint left = getFingerprint(cx.getLeft(), root);
			PrismFingerprint right = getFingerprint(cx.getRight(), root);
			if(left instanceof RegExpFingerprint || right instanceof RegExpFingerprint){
				if(!(left instanceof RegExpFingerprint && right instanceof RegExpFingerprint)){
					// a single regular expression is attached to the patterns of the other side
					RegExpFingerprint fp = (RegExpFingerprint)(left instanceof RegExpFingerprint? left:right);
					PrismFingerprint other = left instanceof RegExpFingerprint? right:left;
					REPattern p = (REPattern)fp.getPattern();
					populateREPattern(p, other);
					f = other;									
				}
			}
			if(f == null){
				f = new CompositeFingerprint(left, right, cx.getRelationship());
			}
		}
		else if (x.type_ == VariableX.ID){						
			PQLElement element =  getSymbol(x.value_);

			if(element == null){
				throw new PQLException("Variable " + x.value_ + " is undefined.");				
			}
			
			// The element is passed as root so that literal leaves get its type. This path returns
			// early, skipping the confinement and the final negation check.
			if(element.value_ instanceof CompoundVariableX)
			{		
				f = getFingerprint((VariableX)element.value_, element);
				if(x.negated()){
					f.negate();
				}
				return f;
			}
			
			if(element.type_ == PQLElement.LEXPATTERN ||
			   element.type_ == PQLElement.CALLPATTERN ||
			   element.type_ == PQLElement.GROUPPATTERN ||
			   element.type_ == PQLElement.FIELDPATTERN ||
			   element.type_ == PQLElement.FIELDREFPATTERN ||
			   element.type_ == PQLElement.BRANCH ||
			   element.type_ == PQLElement.ANYPATTERN ||
			   element.type_ == PQLElement.TYPEPATTERN){
				VariableX value = (VariableX)element.value_;

				// The value references another symbol. A BRANCH element whose referenced
				// fingerprint is not already a control-block one gets its atomic pattern wrapped
				// in a CBPattern, using the block ID named by info_.
				if(value.type_ == VariableX.ID){					
					f = getFingerprint(value, root); 		
						
					if(element.type_ == PQLElement.BRANCH && !(f instanceof CBFingerprint)){
						CBPattern p = new CBPattern(ControlBlock.getID(element.info_.toString()), ((AtomicFingerprint)f).getPattern());
						f = new CBFingerprint(p);
					}
				}
				else{
						// For example, a CALLPATTERN element holding the literal "Foo.bar(..)"
						// yields an InvocationFingerprint.
						f = makeFingerprint(element.type_, value.value_, false);
				}

				// Negation on the stored value and negation on the reference x are applied by two
				// separate checks.
				if(value.negated()){
					f.negate();
				}

				f.confinement_ = (PrismFingerprint)intable.get(element);
			}
			else
			{
				throw new PQLException("Variable " + element.name_ + " type: " + element.type_ + " is unknown.");
			}		
		}
		else{
			f = makeFingerprint(root.type_, x.value_, false);
		}
		
		if(x.negated()){
			f.negate();
		}
			
		return f;
	}
	
	/**
	 * For ANYPATTERN, negated negates the composite fingerprint itself, and p stays null, so the
	 * final pattern negation is skipped. For every other type, the pattern is negated instead.
	 */
	public static PrismFingerprint makeFingerprint(int type, String value, boolean negated){
		PrismPattern p = null;
		PrismFingerprint fp = null; 
		
		switch(type){
			case PQLElement.ANYPATTERN:
				{
					PrismFingerprint callp, typep, temp;
					CompositeFingerprint any;
					
					// For value "Foo", the parts joined with relationship 3 are the type "Foo",
					// the call "Foo.*(..)", type and call patterns for "*..*.*(..,Foo,..)", call
					// and type patterns for "Foo *..*.*(..)", and field and field-reference
					// patterns for "Foo *..*.*".
					if(value.indexOf("(") < 0){
						// match the value as type, call, parameter type or field
						PrismFingerprint typeparap =
							makeFingerprint(PQLElement.TYPEPATTERN,
											"*..*.*(..," + value + ",..)",
											false);
						
						typep = makeFingerprint(PQLElement.TYPEPATTERN, value, false);
						callp = makeFingerprint(PQLElement.CALLPATTERN, value + ".*(..)", false);
						PrismFingerprint callparap = 
							makeFingerprint(PQLElement.CALLPATTERN,
											"*..*.*(..," + value + ",..)",
											false);
						
						any = new CompositeFingerprint(typep, callp, 3);
						temp = new CompositeFingerprint(typeparap, callparap, 3);
						any = new CompositeFingerprint(any, temp, 3);
						temp = makeFingerprint(PQLElement.CALLPATTERN, value + " *..*.*(..)", false);
						any = new CompositeFingerprint(any, temp, 3);
						temp = makeFingerprint(PQLElement.TYPEPATTERN, value + " *..*.*(..)", false);
						any = new CompositeFingerprint(any, temp, 3);
						// A PQLException while building the field parts only leaves those parts
						// out of the composite.
						try{
							PrismFingerprint fieldp = makeFingerprint(PQLElement.FIELDPATTERN, value + " *..*.*", false);
							PrismFingerprint fieldrefp = makeFingerprint(PQLElement.FIELDREFPATTERN, value + " *..*.*", false);
							any = new CompositeFingerprint(any, fieldp, 3);	
							any = new CompositeFingerprint(any, fieldrefp, 3);
						}
						catch(PQLException e){							
						}						
					}
					else{
						// A value containing "(" is matched only as a call or a type.
						callp = makeFingerprint(PQLElement.CALLPATTERN, value, false);
						typep = makeFingerprint(PQLElement.TYPEPATTERN, value, false);
						any = new CompositeFingerprint(typep, callp, 3);						
					}
					
					fp = any;
					if(negated){
						fp.negate();	
					}							
				}
				break;
			case PQLElement.CALLPATTERN:			
				p = Util.extractFieldRefPattern(value);
				fp = new InvocationFingerprint(p);
				break;			
			case PQLElement.LEXPATTERN:
				p = new REPattern(value);			
				fp = new RegExpFingerprint(p);
				break;
			case PQLElement.GROUPPATTERN:
				p = new REPattern(value);			
				fp = new GroupFingerprint(p);
				break;
			case PQLElement.FIELDPATTERN:{
				// Only a "(" after the first character is rejected.
				if(value.indexOf("(") > 0){
					throw new PQLException("Invalid definition for field reference: " + value);
				}
				p = Util.extractFieldRefPattern(value);
				fp = new TypeFingerprint(p);
				((TypeFingerprint)fp).isField = true;
				}
				break;
			case PQLElement.FIELDREFPATTERN:
				if(value.indexOf("(") > 0){
						throw new PQLException("Invalid definition for field reference: " + value);
				}
				p = Util.extractFieldRefPattern(value);
				fp = new InvocationFingerprint(p);
				((InvocationFingerprint)fp).fieldref = true;
				break;
			case PQLElement.TYPEPATTERN:
				// A type without parentheses gets a wildcard method so it parses as an invocation
				// pattern, for example "Foo" becomes "Foo.__wild_method__(..)".
				if(value.indexOf("(") < 0)
					value = value + ".__wild_method__(..)";
				p = new InvocationPattern(value);			
				fp = new TypeFingerprint(p);
				break;	
			default:
				throw new PQLException("Type ID " + type + " is unknown. This is a compiler bug.");
		}
		
		if(negated && p != null){
			p.negate();	
		}
		return fp;
	}
	
	/**
	 * Mirrors getFingerprint. Compound variables become a CompositeMask. A FILTER element recurses
	 * into its value with itself as root. Any other element becomes a single mask of its type
	 * using x's negation, and BRANCH masks get their control-block kind from info_. A literal uses
	 * root's type.
	 */
	public PrismMask getMasks(VariableX x, PQLElement root) throws PQLException {
		if(x instanceof CompoundVariableX){
			CompoundVariableX cx = (CompoundVariableX)x;
			PrismMask left = getMasks(cx.getLeft(), root);
			PrismMask right = getMasks(cx.getRight(), root);

			return new CompositeMask(left, right, cx.getRelationship());
		}
		
		if(x.type_ == VariableX.ID){
			PQLElement element =  getSymbol(x.value_);
			VariableX temp = (VariableX)element.value_;
			
			if(temp instanceof CompoundVariableX){
				PrismMask mask =  getMasks(temp, element);
				// For compound values, the reference's negation is set on the combined mask rather
				// than on each leaf.
				mask.setNegated(x.negated());				
				return mask;	
			}else if(element.type_ == PQLElement.FILTER){
				return getMasks((VariableX)element.value_, element);
			}else{
				String tempvalue = temp.value_;
				
				PrismMask m = null;
				m = makePrismMask(element.type_, tempvalue, x.negated());
				if(element.type_ == PQLElement.BRANCH){
					((CBMask)m).setKind(ControlBlock.getID(element.info_.toString()));
				}
				return m;
			}
		}	
		else{
			return makePrismMask(root.type_, x.value_, x.negated());
		}
	}
	
	/**
	 * When the run yields no footprint set, only "No match." is logged; currentresults_ keeps the
	 * previous set and listeners are not told.
	 */
	public void evaluateTask(PrismTask p){
		new PrismEngine();
		p.reset();				
		PrismEngine.runTask(p);
		FootprintSet set = p.getFootprints();
		if(set == null)
		{
			Logger.log("No match.");
			return;
		}else{
			currentresults_ = set;
			
			for( int i = 0; i < listeners_.size(); i++){			
				((IPrismTaskListener)listeners_.get(i)).finished();
			}			
		}		
	}
	
	/**
	 * Element order follows the Hashtable's key enumeration.
	 */
	public IResult listSymbol(){
		Vector v = new Vector();		
		Enumeration e = table_.keys();
		while(e.hasMoreElements())
		{
			Object key = e.nextElement();
			if(!key.toString().startsWith(basename))
				v.add(table_.get(key));
		}
		return new Result(v);
	}
	
	/**
	 * Pairs a mask class with a parsed pattern, and negate decides whether the pattern is excluded
	 * or included. FIELDPATTERN, ANYPATTERN and any other type raise a PQLException.
	 */
	private PrismMask makePrismMask(int type, String value, boolean negate){
		PrismMask mask = null;
		PrismPattern p = null;
		switch(type){
			case PQLElement.BRANCH:
				// BRANCH returns before the include or exclude step. The inner mask carries the
				// negation, and the wrapper starts with kind 0, which getMasks then replaces.
				PQLElement e = getSymbol(value);
				
				// follow the chain of references down to the defining element
				while(true){
					Object o1 = getSymbol(((VariableX)e.value_).value_);
					if(o1 == null)
					{
						mask = makePrismMask(e.type_, ((VariableX)e.value_).value_, negate);							
						break;
					}
					else{
						e = (PQLElement)o1;
					}
				}
				return new CBMask(0, mask);
			case PQLElement.CALLPATTERN:
				mask = new MsgMask();
				p = new InvocationPattern(value);
				break;
			case PQLElement.LEXPATTERN:
				mask = new REMask();			
				p = new REPattern(value);
				break;
			case PQLElement.GROUPPATTERN:
				mask = new GroupMask();			
				p = new REPattern(value);
				break;
			case PQLElement.TYPEPATTERN:	
				mask = new TypeMask();
				if(value.indexOf("(") < 0)
					value = value + ".__wild_method__(..)";
				p = new InvocationPattern(value);
				((InvocationPattern)p).setKind(1);
				break;
			case PQLElement.FIELDREFPATTERN:
				mask = new TypeMask();
				p = Util.extractFieldRefPattern(value);
				break;
			default:
				throw new PQLException("Invalid filter definition " + value);
		}
		if(negate)
			mask.excludes(p);
		else
			mask.includes(p);		
		return mask;
	}
	
	public void registerListener(IPrismTaskListener l){
		listeners_.add(l);
	}
	
	/**
	 * Results come back in the same order as the input vector. An exception from runBatch is only
	 * printed, and each task's result is still collected afterward.
	 */
	public static Vector processBatch(Vector v)
	{
		PrismTask[] tasks = new PrismTask[v.size()];
		Vector r = new Vector();
		v.copyInto(tasks);
		PrismEngine myengine = new PrismEngine();			
		
		try{			
			myengine.runBatch(tasks);
		} catch(Exception e){
			e.printStackTrace();
		}		
		for(int i = 0; i < tasks.length; i++ ){
			r.add(tasks[i].getResult());
		}
		return r;
	}
}
