/*
 * Finds call sites that match an invocation pattern and collects their locations into a
 * FootprintSet typed as CALLSITE; in field-reference mode it finds field usages instead. The
 * generic evaluate dispatches on the element's kind. A DU fans out to its methods, or to its class
 * variables and field-referencing methods when fieldref is set. A method scans its sent messages,
 * and a lone sent message or variable is tested directly. Each candidate must pass the mask and
 * then a match helper, which, when a confinement is set, also requires the confinement to accept
 * the candidate's DU. Each collected location is then handed to the Confinement aspect inside a
 * finally block.
 */
package prism.callex;

import java.util.Vector;

import org.aspectj.internal.lang.annotation.ajcITD;
import org.aspectj.runtime.internal.AroundClosure;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.AtomicFingerprint;
import prism.framework.PrismFingerprint;
import prism.framework.PrismMask;
import prism.framework.Scope;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.Location;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.Block;
import prism.framework.index.DU;
import prism.framework.index.ForeignDU;
import prism.framework.index.JMethod;
import prism.framework.index.Method;
import prism.framework.index.OODU;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;
import prism.pattern.InvocationPattern;
import prism.pattern.PrismPattern;

public class InvocationFingerprint extends AtomicFingerprint {
	GroupMask groupmask_;
	/**
	 * Optional mask tested against the element passed to evaluate(SourceElement, ...) before any
	 * dispatch; if it masks that element out, nothing at all is collected.
	 */
	public PrismMask typemask_;
	/**
	 * When true, a DU contributes only field usages and field references, and a method scans its
	 * field references before its sent messages; toString also prefixes the pattern with "field
	 * reference".
	 */
	public boolean fieldref = false;

	/**
	 * The pattern's kind is set to 0 only when it is an InvocationPattern; other pattern types are
	 * used as given.
	 */
	public InvocationFingerprint(PrismPattern pattern) {
		super(pattern);
		if (pattern instanceof InvocationPattern)
			((InvocationPattern) pattern).setKind(0);
	}

	public InvocationFingerprint(String pattern) {
		super(new InvocationPattern(pattern));
		PrismPattern p = getPattern();
		if (p instanceof InvocationPattern)
			((InvocationPattern) p).setKind(0);
	}

	/**
	 * Void elements yield nothing; any element type not handled here raises a PrismException
	 * naming its class.
	 */
	public void evaluate(SourceElement its, FootprintSet results) {
		PrismMask mask = getMask();
		// The result set is typed as call sites even if the type mask then rejects the element and
		// nothing is collected.
		results.setType(FootprintSet.CALLSITE);

		//////////////////////////////////////////
		//First check if the type mask excludes the element
		if (typemask_ != null) {
			FootprintSet trial_result = new FootprintSet();
			// A rejection here stops every branch below, including methods and DUs, before any
			// member is visited.
			if (typemask_.isMaskedOut(its)) {
				//its itself is masked out. thus can't search any area.
				return;
			}
		}
		// Methods and DUs go to the overloads below, which apply the mask to their members rather
		// than to the element itself.
		if (its instanceof Method)
			evaluate((Method) its, results);
		else if (its instanceof DU)
			evaluate((DU) its, results);
		else if (its instanceof SentMessage) {
			// A mask that throws on this element is ignored, so the element is still matched as if
			// it were not masked.
			try {
				if (mask != null && mask.isMaskedOut(its))
					return;
			} catch (PrismException pe) {
				/*fall through*/
			}

			// With a confinement set, the message's DU, looked up by return type for field
			// references and by receiver name otherwise, must also be confined.
			if (matchSentMessage(
				this,
				getPattern(),
				its,
				Confinement.aspectOf(),
				this,
				its,
				getPattern(),
				null))
				{
					// The location is stamped with the matched element before collecting, so the
					// footprint records which element produced it.
					its.getLocation().setFootprint(its);
					PrismFootprint location = its.getLocation();
					// The Confinement aspect is notified after collecting; the finally block makes
					// that call even when collect throws.
					try {
						results.collect(location);
					} finally {
						Confinement
							.aspectOf()
							.ajc$after$prism_callex_Confinement$2$186e674e(
							location);
					}
				}
		} else if (its instanceof Variable)
			{
			// As with messages, a mask exception lets the variable through.
			try {
				if (mask != null && mask.isMaskedOut(its))
					return;
			} catch (PrismException pe) {
				/*fall through*/
			}

			// With a confinement set, the variable's DU is taken from Util.getScopeAtLevel at
			// level 2.
			if (matchVariable(
				this,
				getPattern(),
				its,
				Confinement.aspectOf(),
				this,
				its,
				getPattern(),
				null))
				{
					its.getLocation().setFootprint(its);
					PrismFootprint location = its.getLocation();
					try {
						results.collect(location);
					} finally {
						Confinement
							.aspectOf()
							.ajc$after$prism_callex_Confinement$2$186e674e(
							location);
					}
				}
		} else if (its instanceof prism.framework.index.Void)
			;
		else
			throw new PrismException(
				"Unknown index type " + its.getClass().toString());

	}

	/**
	 * A null array yields nothing. Unlike the leaf branches of evaluate, a mask that throws here
	 * skips the message instead of letting it through.
	 */
	private void evaluateSentMessages(
		SentMessage[] msgs,
		FootprintSet results) {
		int j;
		for (j = 0; msgs != null && j < msgs.length; j++) {
			PrismMask mask = getMask();
			try {
				// The mask is asked about the message's scope, not the message itself.
				if (mask != null && mask.isMaskedOut(msgs[j].getScope()))
					continue;
			} catch (PrismException pe) {
				continue;
			}

			if (matchCallee(
				this,
				getPattern(),
				msgs[j],
				Confinement.aspectOf(),
				this,
				msgs[j],
				getPattern(),
				null)) {
				Location lc = null;
				PrismFootprint l = msgs[j].getLocation();
				// Each matched message stamps its own location before it is collected.
				l.setFootprint(msgs[j]);
				PrismFootprint location = l;
				try {
					results.collect(location);
				} finally {
					Confinement
						.aspectOf()
						.ajc$after$prism_callex_Confinement$2$186e674e(
						location);
				}
			}
		}

	}

	/**
	 * Requires a JMethod; any other Method subtype fails the cast. With fieldref set, field
	 * references and then sent messages go into the same results, so one method may contribute
	 * both kinds.
	 */
	public void evaluate(Method met, FootprintSet results) {
		JMethod m = (JMethod) met;
		SentMessage[] msgs = null;
		if (fieldref) {
			msgs = m.getFieldRefs();
			evaluateSentMessages(msgs, results);
		}
		DU du = m.mParent;
		msgs = m.getSentMessages();
		evaluateSentMessages(msgs, results);
	}

	/**
	 * Non-OODU elements yield nothing. The first pass adds every recorded usage of each class
	 * variable that matches. The second pass converts each field-referencing method to a
	 * SentMessage and, when that matches, scans the method's field references as messages.
	 */
	public void evaluateFieldUsages(DU du, FootprintSet results) {
		if (!(du instanceof OODU))
			return;
		Vector vars = ((OODU) du).getClassVars();

		PrismMask mask = getMask();
		for (int i = 0; i < vars.size(); i++) {
			if (matchClassVar(
				this,
				getPattern(),
				vars.get(i),
				Confinement.aspectOf(),
				this,
				vars.get(i),
				getPattern(),
				null)) {
				// A matched variable with no recorded usages (null) contributes nothing.
				Vector ls = ((OODU) du).getUsage((Variable) vars.get(i));
				for (int j = 0; ls != null && j < ls.size(); j++) {
					PrismFootprint fp = (PrismFootprint) ls.get(j);
					// For a usage inside a Block, the mask is asked about the block's enclosing
					// scope, so the block is masked through its container; a mask exception lets
					// the usage through.
					if (mask != null) { // check if top level is masked out
						try {
							if (mask
								.isMaskedOut(
									fp.getScope() instanceof Block
										? fp.getScope().getScope()
										: fp.getScope()))
								continue;
						} catch (PrismException e) {
						}
					}
					// The footprint is stamped with the variable, not with the usage site.
					fp.setFootprint(vars.get(i));
					PrismFootprint location = fp;
					try {
						results.collect(location);
					} finally {
						Confinement
							.aspectOf()
							.ajc$after$prism_callex_Confinement$2$186e674e(
							location);
					}
				}
			}
		}
		// The array is read directly, so getFieldReference must not return null here.
		Method[] ms = ((OODU) du).getFieldReference();
		for (int i = 0; i < ms.length; i++) {
			// Because the converted element is a SentMessage, with a confinement set its DU comes
			// from the return-type or receiver-name lookup.
			SentMessage message = Util.convert(ms[i]);
			if (matchFieldRef(
				this,
				getPattern(),
				message,
				Confinement.aspectOf(),
				this,
				message,
				getPattern(),
				null)) {
				SentMessage[] msgs = ((JMethod) ms[i]).getFieldRefs();
				evaluateSentMessages(msgs, results);
			}
		}
	}

	/**
	 * In field-reference mode the DU's methods are never visited. Otherwise each method that is
	 * not masked out is evaluated, and a mask that throws lets the method through.
	 */
	public void evaluate(DU du, FootprintSet results) {
		if (fieldref) {
			evaluateFieldUsages(du, results);
			return;
		}
		Method ms[] = du.getMethods();
		PrismMask mask = getMask();
		for (int i = 0; i < ms.length; i++) {
			try {
				if (mask != null && mask.isMaskedOut(ms[i]))
					continue;
			} catch (PrismException e) {
			}
			evaluate(ms[i], results);
		}
	}

	public String toString() {
		if (fieldref)
			return "field reference : " + getPattern().toString();
		else
			return getPattern().toString();
	}

	/**
	 * Returns the pattern's own verdict on the element; the other match helpers end in identical
	 * calls.
	 */
	private static final boolean patternMatch1(
		InvocationFingerprint _aspectOf,
		PrismPattern _pattern,
		Object jp) {
		return _pattern.matches(jp);
	}

	/** Matches the pattern only if the element's DU lies within the confinement, if one is set. */
	private static final boolean matchSentMessage(
		InvocationFingerprint _aspectOf,
		PrismPattern pat,
		Object met,
		Confinement is,
		PrismFingerprint prism,
		Object prismmethod,
		PrismPattern locationpattern,
		AroundClosure patparam) {
		// The verdict depends only on prism, prismmethod and locationpattern; with no confinement,
		// or an element that is not a SourceElement, it is a plain pattern match.
		if ((prism).confinement_ != null
			&& prismmethod instanceof SourceElement) {
			DU du = null;
			if (prismmethod instanceof SentMessage) {
				// In the current world, a field reference resolves its DU by return type and any
				// other message by receiver name.
				if (((SentMessage) prismmethod).isFieldRef_)
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReturnType());
				else
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReceiverName());
			} else if (
				prismmethod instanceof Variable
					|| prismmethod instanceof Block
					|| prismmethod instanceof Method)
				du = (DU) Util.getScopeAtLevel((SourceElement) prismmethod, 2);
			else if (prismmethod instanceof DU) {
				du = (DU) prismmethod;
			}
			if (du != null) {
				// A foreign DU fails whenever a confinement is set, even if the pattern would
				// match.
				if (du instanceof ForeignDU) // never cofined
					return false;
				else {
					FootprintSet fp = new FootprintSet();
					// The confinement is evaluated on the DU into a scratch set, and any footprint
					// at all counts as confined; an unresolved DU (null) fails as well.
					prism.confinement_.evaluate(du, fp);
					if (fp.size() > 0) {
						return patternMatch1((InvocationFingerprint) prism, locationpattern, prismmethod);
					} else
						return false;
				}
			} // du is not null
			else
				return false;
		} else
			return patternMatch1((InvocationFingerprint) prism, locationpattern, prismmethod);
	}

	private static final boolean patternMatch2(
		InvocationFingerprint _aspectOf,
		PrismPattern _pattern,
		Object jp) {
		return _pattern.matches(jp);
	}

	/**
	 * Same confinement-gated match as matchSentMessage, used for a single Variable passed to
	 * evaluate.
	 */
	private static final boolean matchVariable(
		InvocationFingerprint _aspectOf,
		PrismPattern pat,
		Object met,
		Confinement is,
		PrismFingerprint prism,
		Object prismmethod,
		PrismPattern locationpattern,
		AroundClosure patparam) {
		if ((prism).confinement_ != null
			&& prismmethod instanceof SourceElement) {
			DU du = null;
			if (prismmethod instanceof SentMessage) {
				if (((SentMessage) prismmethod).isFieldRef_)
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReturnType());
				else
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReceiverName());
			} else if (
				prismmethod instanceof Variable
					|| prismmethod instanceof Block
					|| prismmethod instanceof Method)
				du = (DU) Util.getScopeAtLevel((SourceElement) prismmethod, 2);
			else if (prismmethod instanceof DU) {
				du = (DU) prismmethod;
			}
			if (du != null) {
				if (du instanceof ForeignDU) // never cofined
					return false;
				else {
					FootprintSet fp = new FootprintSet();
					prism.confinement_.evaluate(du, fp);
					if (fp.size() > 0) {
						return patternMatch2((InvocationFingerprint) prism, locationpattern, prismmethod);
					} else
						return false;
				}
			} // du is not null
			else
				return false;
		} else
			return patternMatch2((InvocationFingerprint) prism, locationpattern, prismmethod);
	}

	private static final boolean patternMatch3(
		InvocationFingerprint _aspectOf,
		PrismPattern _pattern,
		Object jp) {
		return _pattern.matches(jp);
	}

	/**
	 * Same confinement-gated match, used for each message scanned by evaluateSentMessages.
	 */
	private static final boolean matchCallee(
		InvocationFingerprint _aspectOf,
		PrismPattern pat,
		Object met,
		Confinement is,
		PrismFingerprint prism,
		Object prismmethod,
		PrismPattern locationpattern,
		AroundClosure patparam) {
		if ((prism).confinement_ != null
			&& prismmethod instanceof SourceElement) {
			DU du = null;
			if (prismmethod instanceof SentMessage) {
				if (((SentMessage) prismmethod).isFieldRef_)
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReturnType());
				else
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReceiverName());
			} else if (
				prismmethod instanceof Variable
					|| prismmethod instanceof Block
					|| prismmethod instanceof Method)
				du = (DU) Util.getScopeAtLevel((SourceElement) prismmethod, 2);
			else if (prismmethod instanceof DU) {
				du = (DU) prismmethod;
			}
			if (du != null) {
				if (du instanceof ForeignDU) // never cofined
					return false;
				else {
					FootprintSet fp = new FootprintSet();
					prism.confinement_.evaluate(du, fp);
					if (fp.size() > 0) {
						return patternMatch3((InvocationFingerprint) prism, locationpattern, prismmethod);
					} else
						return false;
				}
			} // du is not null
			else
				return false;
		} else
			return patternMatch3((InvocationFingerprint) prism, locationpattern, prismmethod);
	}

	private static final boolean patternMatch4(
		InvocationFingerprint _aspectOf,
		PrismPattern _pattern,
		Object jp) {
		return _pattern.matches(jp);
	}

	/**
	 * Same match for class variables; the confinement is applied to the scope Util.getScopeAtLevel
	 * returns at level 2.
	 */
	private static final boolean matchClassVar(
		InvocationFingerprint _aspectOf,
		PrismPattern pat,
		Object met,
		Confinement is,
		PrismFingerprint prism,
		Object prismmethod,
		PrismPattern locationpattern,
		AroundClosure patparam) {
		if ((prism).confinement_ != null
			&& prismmethod instanceof SourceElement) {
			DU du = null;
			if (prismmethod instanceof SentMessage) {
				if (((SentMessage) prismmethod).isFieldRef_)
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReturnType());
				else
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReceiverName());
			} else if (
				prismmethod instanceof Variable
					|| prismmethod instanceof Block
					|| prismmethod instanceof Method)
				du = (DU) Util.getScopeAtLevel((SourceElement) prismmethod, 2);
			else if (prismmethod instanceof DU) {
				du = (DU) prismmethod;
			}
			if (du != null) {
				if (du instanceof ForeignDU) // never cofined
					return false;
				else {
					FootprintSet fp = new FootprintSet();
					prism.confinement_.evaluate(du, fp);
					if (fp.size() > 0) {
						return patternMatch4((InvocationFingerprint) prism, locationpattern, prismmethod);
					} else
						return false;
				}
			} // du is not null
			else
				return false;
		} else
			return patternMatch4((InvocationFingerprint) prism, locationpattern, prismmethod);
	}

	private static final boolean patternMatch5(
		InvocationFingerprint _aspectOf,
		PrismPattern _pattern,
		Object jp) {
		return _pattern.matches(jp);
	}

	/**
	 * Same match for converted field-reference methods, whose DU comes from the message lookup.
	 */
	private static final boolean matchFieldRef(
		InvocationFingerprint _aspectOf,
		PrismPattern pat,
		Object met,
		Confinement is,
		PrismFingerprint prism,
		Object prismmethod,
		PrismPattern locationpattern,
		AroundClosure patparam) {
		if ((prism).confinement_ != null
			&& prismmethod instanceof SourceElement) {
			DU du = null;
			if (prismmethod instanceof SentMessage) {
				if (((SentMessage) prismmethod).isFieldRef_)
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReturnType());
				else
					du = Prism
						.getInstance()
						.getCurrentWorld()
						.lookUp(((SentMessage) prismmethod).getReceiverName());
			} else if (
				prismmethod instanceof Variable
					|| prismmethod instanceof Block
					|| prismmethod instanceof Method)
				du = (DU) Util.getScopeAtLevel((SourceElement) prismmethod, 2);
			else if (prismmethod instanceof DU) {
				du = (DU) prismmethod;
			}
			if (du != null) {
				if (du instanceof ForeignDU) // never cofined
					return false;
				else {
					FootprintSet fp = new FootprintSet();
					prism.confinement_.evaluate(du, fp);
					if (fp.size() > 0) {
						return patternMatch5((InvocationFingerprint) prism, locationpattern, prismmethod);
					} else
						return false;
				}
			} // du is not null
			else
				return false;
		} else
			return patternMatch5((InvocationFingerprint) prism, locationpattern, prismmethod);
	}

	/**
	 * Returns whatever the Scope aspect's inter-type implementation computes for this instance.
	 */
	@ajcITD(targetType = "prism.callex.InvocationFingerprint", name = "getScope", modifiers = 1)
	public int getScope() {
		return Scope.ajc$interMethod$prism_framework_Scope$prism_callex_InvocationFingerprint$getScope(this);
	}
}
