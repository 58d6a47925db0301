/*
 * Reads a file that mixes "name:index" lines with rows of whitespace-separated numbers. For each
 * numeric row it prints that row's name and then the ten columns with the highest values, with
 * their names. Both the rows and the columns are looked up by their index, as a string, in the
 * name table.
 */
package pam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

public class Similarity {
	public static void main(String [] args) {
		File f = new File(args[0]);
		Hashtable<String, String> table = new Hashtable<String, String>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			String line;
			int linecount = 0;
			while ((line = in.readLine()) != null) {			
				// A colon anywhere but at the first position marks a name line; pair[1], the
				// index, maps to pair[0], the name.
				if (line.indexOf(":") > 0) {
					String [] pair = line.split(":");
					table.put(pair[1], pair[0]);
					continue;
				}			
				if (line.length() == 0)
					continue;
				String [] numbers = line.split("\\s");				
				TreeSet<Entry> set = new TreeSet<Entry>(new Comparator<Entry>() {
					public int compare(Entry first, Entry second) {
						// Orders values from highest to lowest and never returns 0, so equal
						// values are all kept.
						return first.value > second.value? -1 : 1;
					}
				});
				for (int i = 0; i < numbers.length; i++)
					set.add(new Entry(i, new Float(numbers[i])));					
				System.out.println(table.get(new Integer(linecount).toString()));
				Iterator<Entry> it = set.iterator();
				// A row with fewer than ten numbers throws NoSuchElementException here, which the
				// outer catch prints, and that ends the whole read.
				for (int i = 0; i < 10; i++) {
					Entry e = it.next();					
					System.out.print(table.get(new Integer(e.number).toString()) + ":" + e.value + " ");
				}
				System.out.println();
				// Only numeric rows advance the row index.
				linecount++;
			}		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
