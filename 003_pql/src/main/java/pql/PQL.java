package pql;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import pql.io.GUI;
import pql.io.IConsole;
import pql.io.IResult;
import pql.io.KeyboardConsole;
import pql.io.Query;
import pql.io.Result;
import pql.io.SocketConsole;
import pql.parser.PQLElement;
import pql.parser.PQLException;
import pql.parser.PQLLexer;
import pql.parser.PQLParser;
import pql.parser.SymbolTable;

import prism.Prism;
import prism.framework.PrismEngine;
import prism.framework.PrismTask;
import prism.framework.Util;
import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.PrismFootprint;
import prism.framework.index.DU;
import prism.framework.index.ForeignDU;
import prism.framework.index.PrismWorld;
import prism.framework.index.SingleNameSpace;

/**
 * This is the main class for the PQL component. It processes queries coming from different consoles.
 * By default, PQL system supports query through the console, the GUI and the socket.
 *
 */
public class PQL implements IPQL {
	private ArrayList commandList = new ArrayList();
	/**
	 * One symbol table is shared by every parser this instance creates, so names defined by one
	 * query stay visible to later queries and to getTask.
	 */
	private SymbolTable st = new SymbolTable();
	private Vector consoles = new Vector();
	private static boolean verbose = true;
	private static boolean preresolve=true;
	private PQLConfig config_; 
	// hash strings of the footprints that the -ignore query matches
	private HashSet ignored_ = new HashSet();
	public void registerConsole(IConsole con){
		consoles.add(con);
	}
	
	// start every registered console in its own thread
	public void start(){
		for (int i=0; i< consoles.size(); i++){
			// Consoles are started only here, so a console registered after start never runs.
			Thread t = new Thread((Runnable) consoles.get(i));
			t.start();
		}
	}
	
	// return the task object with this name
	public PrismTask getTask(String name){
		
		// all the tasks should be in the symbol table
		// iterate through the symbol table to look for tasks
		IResult r = st.listSymbol();
		// Only entries holding a PrismTask are compared. The first name match wins, and null is
		// returned when there is none.
		Vector v = (Vector) r.getValue();
		for (int i=0; i<v.size(); i++){
			PQLElement e = (PQLElement)v.get(i);
			
			if (e.value_ instanceof PrismTask){
				PrismTask t = (PrismTask)e.value_;
				if (t.getName().equals(name)) return t;
			}
		}
		return null;
		
	}
	
	/* (non-Javadoc)
	 * @see pql.IPQL#init(java.lang.String[])
	 */
	public void init(String[] args){
		try {
			// args[0] is required. A plain file is loaded as a single name space; anything else is
			// treated as a repository directory.
			File f = new File(args[0]);
			if (f.isFile()){
				
				// load up a single file which consists the world model
				SingleNameSpace space = SingleNameSpace.initialize(args[0]);
				PrismWorld w = new PrismWorld();
				
				w.storeSpace(space);
				Prism.getInstance().setCurrentWorld(w);
				
				// get the first (only) name space
				w.setCurrentSpace(space);
			}else{
				
				// load up the pql spaces from a PQL repository
				PrismWorld w = new PrismWorld();
				w.init(f.getAbsolutePath());
				Prism.getInstance().setCurrentWorld(w);
				
			}
			if (preresolve) Util.preresolve();
			// PQLConfig reads options from args[1] onward.
			config_ = new PQLConfig(args);   
			if (config_.filterquery_ != null){
				Object o = processQuery(config_.filterquery_).getValue();
				if (!(o instanceof FootprintSet)) System.out.println("-ignore: "+o);
				else for (Iterator i = ((FootprintSet)o).getIterator(); i.hasNext();)
					ignored_.add(((PrismFootprint)i.next()).hashString());
			}
			// process the configuration file
			
			if (config_.groups!=null){
				Enumeration en = config_.groups.keys();
				while (en.hasMoreElements()){
					String grp = en.nextElement().toString(); // group_name
	                String query = config_.groups.getProperty(grp); //the PQL query 
	                // Each config group becomes a named query, e.g. group g with value Q runs as
	                // "query g=Q".
	                query = "query "+grp +"="+query;
	                processQuery(query);
				}
			}
			
		} catch (Exception e) {
			// Failures are only printed, so config_ stays null if the failure comes before it is
			// built.
			e.printStackTrace();
		}
		
	}
	/* (non-Javadoc)
	 * @see pql.IPQL#processQuery(java.lang.String)
	 */
	public IResult processQuery(String query){
		return (processQuery(new Query(query)));
	}
	

	/* (non-Javadoc)
	 * @see pql.IPQL#parseQuery(java.lang.String)
	 */
	public PrismTask parseQuery(String querystring) {
		//	process the command ...
		  
			try {
			// Parses without running. Any exception, including a result that is not a PrismTask,
			// yields null.
			PQLLexer lexer = new PQLLexer(new java.io.StringReader(querystring));
			
			PQLParser parser = new PQLParser(lexer);
			parser.symboltable_ = st; // provides support to task execution
			return (PrismTask) parser.program();
			
			
			}catch(Exception e){
				
			}
		return null;
	}
	
	
	public synchronized IResult processQuery(Query query){
		// Process the query
		String input = (String) query.getValue();
		// Every input is recorded before dispatch, built-in commands included.
		commandList.add(input);
		
		IResult r;
		
		// Built-in commands are tried first. A null result sends the input on to the parser.
		r= handleNonNativeCommand(input);
		if (r!=null) return r;
		
		try{
			
				PQLLexer lexer = new PQLLexer(new java.io.StringReader(input));
				
				PQLParser parser = new PQLParser(lexer);
				
				parser.symboltable_ = st; // provides support to task execution
				
				Object result =  parser.program();
				// if the command is a task, execute it
				if (result instanceof PrismTask){
					// The task runs before returning, and its result replaces the task object. A
					// Vector result is handled as a batch.
					PrismEngine.runTask((PrismTask)result);
					result = ((PrismTask) result).getResult();
				}else if (result instanceof Vector){
					result = SymbolTable.processBatch((Vector)result);
				}
				
				return new Result(ignore(result));
			   


			}catch(PQLException e){
				// Parse and runtime errors come back as a Result holding a message instead of
				// being thrown.
				return new Result("Syntax error: "+e.getMessage());
			}
			catch(Exception e){
				return new Result("Internal error!! Information follows."+e.getMessage());
			}
			
		
	}
	
	public static void main (String[] args){
		PQL pql = new PQL(); 
		pql.registerConsole(new KeyboardConsole(pql));
		// The GUI opens its own window when started.
		pql.registerConsole(new GUI(pql));
		// init must run before the socket console is built, because the port comes from the
		// config_ created there.
		pql.init(args);
		if (args.length < 2){
			System.out.println("PQL server requires: [repository location] [port number]");
		}else  
			pql.registerConsole(new SocketConsole(pql,pql.config_.port));
		
		pql.start();
	}
	
	
	private IResult handleNonNativeCommand(String s) {
		

		try{ 
			// Commands are compared after trimming, so surrounding spaces are ignored.
			if (s.trim().equals("list")) {
			
				return st.listSymbol();
				
			} else if(s.trim().equals("components")){
				
				SingleNameSpace[] spaces = Prism.getInstance().getCurrentWorld().getAllSpaces();
				String r="";
				for (int i=0; i< spaces.length; i++){
					r += spaces[i].getName()+" ";
				}
				
				return new Result(r);
			} else if (s.trim().equals("exit")) {
				// Ends the whole process, including every other console.
				System.exit(0);
			} else if (!s.trim().startsWith("show ")) {
				return null;
			}
			// Expects "show NAME:START:END", e.g. "show a.B:120:180" looks up a.B and passes 120
			// and a length of 60 to getLineNumber.
			String[] temp = Util.split(s, " ");
			String[] content = Util.split(temp[1], ":");
		
			DU du = Prism.getInstance().getCurrentWorld().lookUp(content[0]);
			if (du instanceof ForeignDU) {
				return new Result("Library type. Cannot find the source. "+ du.fullName());
			}
		
			// The file is loaded before its path and cache are read.
			du.loadFile();

			String path = du.getFileName();// get the path
		
			int line = du.mCache.getLineNumber(Integer.parseInt(content[1]), Integer.parseInt(content[2])-Integer.parseInt(content[1]));

			content = new String[2];
			content[0] = path;// path
			content[1] = Integer.toString(line);// linenumber
		
			Vector v = new Vector();
			v.add(new Integer(line));v.add(path);
		
			// open the source file at the footprint's line in vi
			String command = " vi +"+line+" "+path;
		    
		    try {
            	// The editor runs as a separate process, and exec does not wait for it.
            	Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }

			return new Result("");
		}catch(Exception e){
			// Malformed show input ends here (missing parts, bad numbers or an unknown name).
			// Returning null passes the text on to the parser.
			e.printStackTrace();
			return null;
		}
		
		

	}
	
	
	// takes the footprints of the -ignore query out of a result (each set of a batch too)
	private Object ignore(Object result){
		if (ignored_.isEmpty()) return result;
		if (result instanceof Vector){
			Vector v = new Vector();
			for (int i=0; i<((Vector)result).size(); i++) v.add(ignore(((Vector)result).get(i)));
			return v;
		}
		if (!(result instanceof FootprintSet)) return result;
		FootprintSet kept = new FootprintSet(((FootprintSet)result).getType());
		for (Iterator i = ((FootprintSet)result).getIterator(); i.hasNext();){
			PrismFootprint f = (PrismFootprint)i.next();
			if (!ignored_.contains(f.hashString())) kept.collect(f);
		}
		return kept;
	}

	public static void setVerbose(boolean verb){
		verbose = verb;
	}
	
	public static boolean isVerbose(){
		return verbose;
	}

}
