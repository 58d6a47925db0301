/*
 * Reads query lines from standard input, passes each to the PQL instance, and writes every result
 * both to standard output and to a session log file named after the start time in milliseconds.
 * Before looping, run prints the current world's component and class counts. It then repeats
 * prompt, read, process and display until input ends. display picks a layout from the result's
 * type: a Vector gives one line per element, a footprint set gives one line per location, and any
 * other value prints by its string form.
 */
package pql.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import pql.PQL;

import prism.Prism;
import prism.framework.footprint.AbsLocation;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.LocationSet;
import prism.framework.index.SentMessage;

/**
 * This class provided the console interface for the PQL system. The user use the keyboard to input PQL queries
 * to the system. The result will be pushed to the console and logged to a session file.
 *
 */
public class KeyboardConsole implements IConsole{
	/**
	 * Milliseconds at construction name the log, so a session started at time 12345 logs to
	 * ./12345.log.
	 */
	private String sessionname = Long.toString(System.currentTimeMillis());
	private PrintStream log;
	private PQL pql_;
	private boolean bin = false;

	public KeyboardConsole(PQL pql){
		
		pql_ = pql;
		File session = new File("./"+sessionname+".log");

		try {
			// If opening fails, log stays null and the public print writes only to standard
			// output.
			log = new PrintStream(new FileOutputStream(session));
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	public void print(Object s){
		System.out.println(s);
		if (log!=null) log.println(s);
	}

	private void print(Object s, boolean flag){
		log.println(s);
	}

	private void display(IResult r){
		// A null value prints nothing, not even an empty line.
		if (r.getValue() == null) {
			return;
		}

		if (r.getValue() instanceof Vector) {
			Vector v = (Vector) r.getValue();

			for (int i = 0; i < v.size(); i++) {
				print(v.get(i));
			}
			return;
		}

		if (r.getValue() instanceof FootprintSet) {

			LocationSet[] sets = ((FootprintSet) r.getValue()).getLocationSet();

			// Grouped layout, taken only when bin is set and location sets exist: one header per
			// set with its footprint count, then lines of set name, scope if any, start:end and
			// the footprint text.
			if (bin && sets!=null){
				for (int i=0; i<sets.length; i++ ){
					List l = sets[i].getLocations();
					print("class "+ sets[i].getName()+" "+l.size()+" footprints "+"->");

					Iterator it = l.iterator();  
					while(it.hasNext()){

						AbsLocation location = (AbsLocation) it.next();

						String  line = "\t"+sets[i].getName()+":";

						if (location.getScope()!=null) line += location.getScope().fullName()+":";

						line += location.getStartPosition() + ":" +location.getEndPosition() ;

						if (location.getFootprint() instanceof SentMessage){
							// A sent message shows as receiver.message rather than through its own
							// toString.
							line += ":"+((SentMessage)location.getFootprint()).getReceiverName()+"."+((SentMessage)location.getFootprint()).getMsgName();
						}else{
							line += ":"+location.getFootprint().toString();
						}

						print(line);

					}
				}
				return;
			}



			Iterator it = ((FootprintSet) r.getValue()).getIterator();

			while (it.hasNext()) {
				AbsLocation location = (AbsLocation) it.next();

				// Auxiliary data, when present, follows the location after a colon.
				String aux = (location.getAuxilary() == null) ? "" : ":" + location.getAuxilary().toString();
				print(location.toString() + aux);
			}
			return;
		}
		print(r.getValue().toString());
	}

	public void run(){

		try {

			BufferedReader standard = new BufferedReader(new InputStreamReader(System.in));

			String input = null;

			print(Prism.getInstance().getCurrentWorld().getAllSpaces().length+ " components. "+ Prism.getInstance().getCurrentWorld().getSize()+"  classes");
			print("Session logged in " + sessionname + ".log");

			System.out.print("pql>");

			// readLine returns null at end of input, which ends the loop and the console.
			while ((input = standard.readLine()) != null) {
				display(pql_.processQuery(new Query(input)));
				System.out.print("pql>");

			}

		}catch(Exception e){
			// Any exception ends the session; it is printed and logged, and the prompt loop does
			// not resume.
			print("exception: "+e);
			e.printStackTrace();
		}

	}
}
