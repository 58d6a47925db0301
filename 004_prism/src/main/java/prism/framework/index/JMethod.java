/*
 * Holds one indexed Java method: its declaring class type, parameters (held as Strings or
 * Variables), thrown exception names, local variables, field-reference messages, source position
 * and start line. The string builders render these for different uses. signature and
 * detailedString give readable forms, hashString gives a compact form with no spaces, and
 * toPattern gives a class-qualified pattern followed by the local variables. Matching by signature
 * checks the name, then the parameter count, then each parameter string in order.
 */
package prism.framework.index;

import java.util.Vector;

import prism.framework.footprint.PrismFootprint;

public class JMethod extends Method
{

	/**
	 * Type name that prefixes every rendered form, e.g. "A" in "A.f(int)".
	 */
	private String classType;
	
	private Vector methodVars = new Vector();
	
	private Vector mThrows = new Vector();
	
	private Vector fieldrefs_ = new Vector();
	
	private PrismFootprint position_;
	
	int startLine;
	static final int NEW = 1;
	static final int CALL = 2;

	/**
	 * Appends the type of each parameter, whether Variable or String, and each thrown name,
	 * keeping the trailing ", " after each. For class A, method f, one int parameter and no
	 * throws, the result is "A.f( int, ) throws ".
	 */
	public String signature()
	{
		StringBuffer s = new StringBuffer();
		s.append(classType+"."+mName + "( ");
		
		String p;
		for (int i = 0; i < paraNum; i++)
		{
			if (parameters.elementAt(i) instanceof String)
			{
				p = (String)parameters.elementAt(i);
				s.append(p + ", ");
			}
			else
			{
				Variable parameter = (Variable) parameters.elementAt(i);
				s.append(parameter.getVarType() + ", ");
			}
		}
		s.append(") throws ");
		
		for (int i = 0; i < mThrows.size(); i++)
		{
			s.append((String)mThrows.elementAt(i) + ", ");
		}
		
		return s.toString();
	}

	/**
	 * Joins parameter types with no separator, so f(int, long) in A gives "A.f(intlong)". Each
	 * parameter is read through Variable.
	 */
	public String hashString()
	{
		String s = classType + "." + mName + "(";
		
		for (int i = 0; i < paraNum; i++)
		{
			Variable parameter = (Variable) parameters.elementAt(i);
			s += parameter.getVarType();
		}
		s += ")";
		return s;
	}
	
	/**
	 * Lists position, name, class and count, then one line per parameter, throw and local
	 * variable. String parameters print as they are, and null Variable entries are skipped.
	 */
	public String detailedString()
	{
		StringBuffer s = new StringBuffer("\t" + position_ + "\n");
		s.append("\tmethod=<" + mName + ">" + "_className=<" + classType + ">" + "_paraNum=" + paraNum + "\n");

		for(int i=0; i<paraNum; i++)
		{
			if(parameters.elementAt(i) instanceof String)
			{
				s.append("\t\tparamter : " + (String)parameters.elementAt(i) + "\n");
			}
			else
			{
				Variable parameter = (Variable)parameters.elementAt(i);
				if(parameter != null)
				{
					s.append("\t\tparamter : name=" + (parameter.getVarName() == null ? "null" : parameter.getVarName()) + " type=" + (parameter.getVarType() == null ? "null" : parameter.getVarType()) + "\n");
				}
			}
		}
		
		for (int i = 0; i < mThrows.size(); i++)
		{
			s.append("\tthrows : " + (String)mThrows.elementAt(i) + "\n");
		}
		
		if (returnType != null)
		{
			s.append("\t_returnType=<" + returnType + ">\n");
		}
		else
		{
			s.append("\t_returnType=null\n");
		}
		
		for (int i = 0; i < methodVars.size(); i++)
		{
			if (methodVars.elementAt(i) instanceof Variable)
			{
				s.append("\tmethod var : " + (Variable)methodVars.elementAt(i));
			}
			else
			{
				s.append("\tmethod var : " + (String)methodVars.elementAt(i) + ",");
			}
		}
		
		return s.toString();
	}

	public PrismFootprint getPosition(){
		return position_;
	}
	
	public void setPosition(PrismFootprint position){
		position_=position;
	}
	
	/**
	 * The zero-count check returns true before matchParaSignature runs. Two methods with the same
	 * name and no parameters therefore match whatever their class type.
	 */
	public boolean matchBySignature(JMethod method)
	{
		// compare method names
		if (!method.Name().equals(mName))
		{
			return false;
		}
		// compare parameter numbers
		if (method.getParaNum() != this.paraNum)
		{
			return false;
		}
		// if parameters number is 0, return true
		if (this.paraNum == 0)
		{
			return true;
		}
		if (!matchParaSignature(method))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Compares the i-th parameter of both methods with String.equals over the first paraNum
	 * positions of this method, reading both lists as Strings.
	 */
	public boolean matchParaSignature(JMethod method)
	{
		String p;
		String mv;
		for (int i = 0; i < this.paraNum; i++)
		{
			p = (String)method.getParameters().elementAt(i);
			mv = (String)this.parameters.elementAt(i);
			if (!p.equals(mv))
			{
				return false;
			}
		}
		return true;
	}
	
	public Vector getThrows()
	{
		return mThrows;
	}
	
	public void addThrow(String exception)
	{
		mThrows.addElement(exception);
	}
	
	public void addFieldRef(SentMessage msg)
	{
		fieldrefs_.add(msg);
	}
	
	/**
	 * Returns null rather than an empty array when no field reference was added, so callers must
	 * check for null. Otherwise it returns a fresh array copy.
	 */
	public SentMessage[] getFieldRefs()
	{
		if(fieldrefs_.size() == 0)
		{
			return null;
		}
		
		SentMessage[] msg = new SentMessage[fieldrefs_.size()];
		fieldrefs_.copyInto(msg);
		return msg;
	}
	
	/**
	 * For class A, method f and parameters int and String, this gives "A.f(int,String)"; with no
	 * parameters it gives "A.f(..)". The loop's trailing comma is cut by substring before
	 * wrapping. Local variables are then appended, with each String followed by a comma.
	 */
	public String toPattern()
	{
		String s = new String();
		
		String p;
		for (int i = 0; i < parameters.size(); i++)
			if (parameters.elementAt(i) instanceof Variable)
			{
				s += ((Variable)parameters.elementAt(i)).getVarType()+",";
			}
			else
			{
				p = (String)parameters.elementAt(i);
				s += p+",";
			}
		if (parameters.size() > 0)
		{
			s=classType+"."+this.Name()+"("+s.substring(0, s.length()-1)+")";
		}
		else
		{
			s=classType+"."+this.Name()+"(..)";		// no parameters
		}
		
		for (int i = 0; i < methodVars.size(); i++)
		{
			if (methodVars.elementAt(i) instanceof Variable)
			{
				s += (Variable)methodVars.elementAt(i);
			}
			else
			{
				s += (String)methodVars.elementAt(i) + ",";
			}
		}
		
		return s;

	}
	
	public Vector getMethodVars()
	{
		return methodVars;
	}
	
	/**
	 * Replaces the vector itself, so later changes made through the caller's reference show up
	 * here.
	 */
	public void setMethodVars(Vector vars)
	{
		this.methodVars = vars;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}
		
}
