/*
 * Base index entry for a callable: an interned name, a parameter list mixing Strings and
 * Variables, a return type, a parent unit and the messages it sends. Names, String parameters and
 * return types pass through PrismWorld.getRef, so equal texts share one instance. fullName renders
 * the declaration form used by toString and isSameAs, while match compares by name and parameter
 * types only.
 */
package prism.framework.index;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class Method extends SourceElement implements Serializable
{

	public String mName;
	
	public DU mParent;
	private Vector msgsSent_ = new Vector();

	public Method(String name)
	{
		mName = PrismWorld.getRef(name);
	}
	
	/**
	 * Count kept by the setters; getParaNum returns parameters.size() instead.
	 */
	protected int paraNum;
	
	public Method()
	{
		
	}
	public void Name(String name)
	{
		mName = PrismWorld.getRef(name);
	}
	
	public String Name()
	{
		return mName;
	}
		
	/**
	 * Builds "returnType scope.name(types)", trimming the last comma and skipping null parameters.
	 * Return void, scope p.A, name f and parameters int and java.lang.String give "void
	 * p.A.f(int,java.lang.String)". For einit and iinit, returnType is overwritten with the
	 * scope's full name before the result is returned.
	 */
	public String fullName()
	{
		String info = getScope().fullName() + "." + mName + "(";
		for(int i=0; i<parameters.size(); i++)
		{
			Object o = parameters.get(i);
			if(o != null)
			{
				if(o instanceof Variable)
				{
					info += ((Variable)o).getVarType();
				}
				else
				{
					info += o.toString();
				}
				info += ",";
			}
		}
		
		if(info.endsWith(","))
			info = info.substring(0, info.length() - 1);
		info += ")";
		if(mName.equals("einit") || mName.equals("iinit"))
			returnType = getScope().fullName();
		return returnType + ' ' + info;
	}
	
	public DU getParent()
	{
		return mParent;
	}
	
	public void setParent(DU parent)
	{
		mParent = parent;
	}	
	
	
	//Vector of String object or Variable object
	protected Vector parameters = new Vector();
	protected String returnType;
			
	public Vector getParameters()
	{
		return parameters;
	}

	/**
	 * Maps each parameter to its type text, using getVarType for a Variable and the String itself
	 * otherwise. The array length equals the parameter count.
	 */
	public String[] getArgTypes()
	{
		String types[] = new String[parameters.size()];
		for(int i=0; i<parameters.size(); i++)
		{
			String t = null;
			if(parameters.get(i) instanceof Variable)
				t = ((Variable)parameters.get(i)).getVarType();
			else
				t = (String)parameters.get(i);
			types[i] = t;
			
		}
		return types;
	}
	
	/**
	 * Return type and scope are not compared, so methods in different classes with the same name
	 * and parameter types match.
	 */
	public boolean match(Method method)
	{
		if(!mName.equals(method.mName))
			return false;
		
		if(getArgTypes().length != method.getArgTypes().length)
			return false;
		for(int i = 0; i< getArgTypes().length; i++)
		{
			if(!getArgTypes()[i].equals(method.getArgTypes()[i]))
				return false;
		}
		return true;
		
	}
	
	public int getParaNum()
	{
		return parameters.size();
	}
	
	public String toString()
	{
		return fullName();
	}

	public boolean isSameAs(SourceElement element)
	{
		if(element instanceof Method)
		{
			Method method = (Method) element;
			return fullName().equals(element.fullName());
		}
		return false;

	}
	
	/**
	 * Expects a vector of Strings. Each one is interned into a new vector that replaces the old
	 * list, and paraNum takes the input size.
	 */
	public void setParameters(Vector parameters)
	{
		this.paraNum = parameters.size();
		Iterator it = parameters.iterator();
		Vector v = new Vector();
		while(it.hasNext())
		{
			v.add(PrismWorld.getRef((String)it.next()));
		}
		this.parameters = v;
	}

	public void addOneParameter(String paraType)
	{
		paraNum++;
		paraType = PrismWorld.getRef(paraType);
		parameters.addElement(paraType);
	}
	
	public void addOneParameter(Variable paraType)
	{
		paraNum++;
		parameters.addElement(paraType);
	}
	
	public void setReturnType(String returnType)
	{
		returnType = PrismWorld.getRef(returnType);
		this.returnType = returnType;
	}
	
	/**
	 * Like fullName, this overwrites returnType with the scope's full name for einit and iinit
	 * before returning it.
	 */
	public String getReturnType()
	{
		if(mName.equals("einit") || mName.equals("iinit"))
			returnType = getScope().fullName();
		return returnType;
	}
	
	public void addSentMessage(SentMessage method)
	{
		msgsSent_.addElement(method);
	}
	
	/**
	 * An empty list gives a zero-length array. Null comes back only when the list was set to null
	 * or the copy threw, in which case the trace is printed.
	 */
	public SentMessage[] getSentMessages()
	{
		try
		{
			if(msgsSent_ == null)
				return null;
			SentMessage msgs[] = new SentMessage[msgsSent_.size()];
			msgsSent_.copyInto(msgs);
			return msgs;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
		
	}

	/**
	 * Shares the given vector as the sent-message list; passing null makes getSentMessages return
	 * null.
	 */
	public void setCalledMethods(Vector methods)
	{
		msgsSent_ = methods;
	}
	
	public void clearMessages()
	{
		msgsSent_.clear();
	}
	
	
}
