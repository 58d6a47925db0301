/*
 * Splits a string on a delimiter into at most NUMBER_PATTERN pieces, keeping the unsplit tail as
 * the last piece; main makes one sample call.
 */
package prism;

import java.util.StringTokenizer;
import java.util.Vector;

public class Test {

	
	public static String[] split(String exp, String token, int NUMBER_PATTERN){
		
		StringTokenizer t = new StringTokenizer(exp, token);
		
		Vector v = new Vector();
		int length = 0;
		for(int i = 0;i < NUMBER_PATTERN - 1 && t.hasMoreElements();i ++){
			String s = t.nextToken().toString();
			length += s.length();
			length += token.length();
			v.add(s);
		}		
		
		// Example: for "hi ho he" with " " and 2, the loop takes "hi" and length becomes 3, so the
		// tail "ho he" is appended.
		if(length < exp.length())
			v.add(exp.substring(length, exp.length()));
		
		String[] r = new String[v.size()];
		v.copyInto(r);
		
		return r;
		
		
	}
	
	public static void main(String[] args){
		Test.split("hi ho he", " ", 2);
	}	
}
