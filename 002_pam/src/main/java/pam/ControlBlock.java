/*
 * Measures how control statements are spread over names. init defines PQL branch queries for if,
 * while and switch conditions that use calls or field references. compute runs the combined query
 * and stores each location set's share of all locations. output then returns that share for a
 * name, or 0 for a name without locations. init must run before compute.
 */
package pam;

import pql.PQL;
import pql.io.IResult;

import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.LocationSet;

public class ControlBlock implements IMetric{
	
	private PQL pql_;
	
	private CountHash count=new CountHash();
	
	public void getControlBlocks() {
		IResult r=pql_.processQuery("match allbranches;");
		LocationSet[] sets=((FootprintSet)r.getValue()).getLocationSet();
		int total=0;
		for(int i=0;i<sets.length;i++)
			total+=sets[i].getLocations().size();
		for(int i=0;i<sets.length;i++)
			count.put(sets[i].getName(), 
					(float)sets[i].getLocations().size()/total);
	}

	public static void main(String[] args) {
	}

	public void init(PQL pql) {
		pql_=pql;
		System.out.println("control starting");
		pql_.processQuery("call allcall = \"*.*.*(..)\";" +
				"fieldref allfield = \"*.* *.*.*\";" +
				"branch ibc = if@allcall;" +
				"branch ibf = if@allfield;" +
				"branch ib = ibc or ibf;" +
				"branch wc=while@allcall;" +
				"branch wf = while@allfield; " +
				"branch w = wc or wf;" +
				"branch swc=switch@allcall;" +
				"branch swf = switch@allfield; " +
				"branch sw = swc or swf;" +
				"branch allbranches = ib or w or sw;");
	}

	public void compute() {
		getControlBlocks();
	}

	public double output(String typename) {
		return count.get(typename);
	}

}
