/*
 * Scans a DU's source file line by line and collects an AbsLocation for each line the pattern
 * accepts, recording that line's character range within the file. Foreign DUs are skipped. When a
 * confinement fingerprint is set, a line is kept only if the confinement accepts the DU. Only DUs
 * can be evaluated; other element kinds throw.
 */
package prism.callex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.aspectj.internal.lang.annotation.ajcITD;
import org.aspectj.runtime.internal.AroundClosure;

import prism.Prism;
import prism.error.PrismException;
import prism.framework.AtomicFingerprint;
import prism.framework.PrismFingerprint;
import prism.framework.Scope;
import prism.framework.Util;
import prism.framework.footprint.AbsLocation;
import prism.framework.footprint.FootprintSet;
import prism.framework.index.Block;
import prism.framework.index.DU;
import prism.framework.index.ForeignDU;
import prism.framework.index.Method;
import prism.framework.index.SentMessage;
import prism.framework.index.SourceElement;
import prism.framework.index.Variable;
import prism.pattern.PrismPattern;

/**
 * A class to evaluate a regular expression PrismPattern.
 */
public  class RegExpFingerprint extends AtomicFingerprint {
	public RegExpFingerprint(PrismPattern p) {
		super(p);
	}
	public String toString(){
		return getPattern().toString(); 
	}
	
	/** Collects every line of the DU's source file that matches the pattern. */
	public void evaluate(DU du,FootprintSet set){
		// Foreign DUs are skipped before any file is opened.
		if(du instanceof ForeignDU) return;
		 // Both readers close automatically. Any exception, such as a missing file, is printed and
		 // ends the scan, and lines already collected stay in the set.
		 try (FileInputStream fs = new FileInputStream(new File(du.getFileName()));
			BufferedReader br = new BufferedReader(new InputStreamReader(fs))) {
			int linenum=0;
			int pos=0;
			String line=null;
			while ( (line = br.readLine()) != null) {
				linenum++;
				// pos is the offset just past the line and one break character; for lines "ab" and
				// "cde", pos becomes 3 and then 7.
				pos+=line.length()+1;
				// The line is matched, and the confinement, if set, is checked on the DU.
				if(matchLine(this,getPattern(),line,Confinement.aspectOf(),this,du,getPattern(),null)){
					// For "cde" the range runs from 7-3-1=3 to 7, that is, from the line's first
					// character to just past its break.
					AbsLocation l = new AbsLocation(du,line,pos-line.length()-1,pos);
					set.collect(l);
				}
					
			}
		  }
		  catch(Exception e){
			System.out.println(e);
		  }
	}

	/** Evaluates the footprint for a DU; other element types are rejected. */
    public void evaluate(
		SourceElement met,
		FootprintSet set) {
		// A non-DU element raises a PrismException that names it.
		if(met instanceof DU) evaluate((DU) met,set);
		else throw new PrismException("Cannot handle element type "+met.fullName());
	}

	/**
	 * Always reports no match; results come only through the FootprintSet overloads.
	 */
	public boolean evaluate(SourceElement met){
		return false;
	}

	private static final boolean patternMatch1(
			RegExpFingerprint _aspectOf,
			PrismPattern _pattern,
			Object jp) {
			return _pattern.matches(jp);
		}

	/** Matches the pattern only if the element's DU lies within the confinement, if one is set. */
	private static final boolean matchLine(
			RegExpFingerprint _aspectOf,
			PrismPattern pat,
			Object met,
			Confinement is,
			PrismFingerprint prism,
			Object prismmethod,
			PrismPattern locationpattern,AroundClosure patparam) {
			// Unlike InvocationFingerprint's helpers, the pattern is applied to met (the line
			// text), while the confinement is checked on prismmethod (the DU).
			if ((prism).confinement_ != null
				&& prismmethod instanceof SourceElement) {
				DU du = null;
				if (prismmethod instanceof SentMessage) {
						if(((SentMessage)prismmethod).isFieldRef_)
							du = Prism
								.getInstance()
								.getCurrentWorld()
								.lookUp(
								((SentMessage) prismmethod).getReturnType());
						else
							du = Prism
								.getInstance()
								.getCurrentWorld()
								.lookUp(
								((SentMessage) prismmethod).getReceiverName());
				} else if (
					prismmethod instanceof Variable
						|| prismmethod instanceof Block
						|| prismmethod instanceof Method)
					du =
						(DU) Util.getScopeAtLevel(
							(SourceElement) prismmethod,
							2);
				else if (prismmethod instanceof DU) {
					du = (DU) prismmethod;
				}
				if (du != null) {
					// evaluate returns early for a foreign DU, so from that path this branch is
					// not reached.
					if (du instanceof ForeignDU) // never cofined
						return false;
					else {
						FootprintSet fp = new FootprintSet();
						prism.confinement_.evaluate(du, fp);
						if (fp.size() > 0) {
							return 
								patternMatch1((RegExpFingerprint) prism, locationpattern, met);
						} else
							return false;
					}
				} // du is not null
				else
					return false;
			} else
				return 
					patternMatch1((RegExpFingerprint) prism, locationpattern, met);
		}

	/**
	 * Returns whatever the Scope aspect computes for this instance.
	 */
	@ajcITD(targetType = "prism.callex.RegExpFingerprint", name = "getScope", modifiers = 1)
	public int getScope() {
		return Scope.ajc$interMethod$prism_framework_Scope$prism_callex_RegExpFingerprint$getScope(this);
	}
}
