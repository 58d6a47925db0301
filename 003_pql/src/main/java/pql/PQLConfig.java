package pql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * This class includes all the configuration options that will be used for the session
 * Run PQL with the following options
 * "-ignore [some PQL query]" tells PQL to filter out the footprints matched by the query
 * "-host [port number]" specifies the port number of the server
 * "-config [property file]" loads named query groups from a property file
 *
 */
public class PQLConfig {
	
//	 the system filter query for this session   
	public String filterquery_;
	public String selectquery_;
	public static final String PHONY = ".phony";
	public static final String IGNORE = ".ignore";

	
	public Properties groups;
	
	public String info_;
	
	{
		info_ = "";
		info_ +=  "\n -ignore [PQL query]" ; 
		info_ +=  "\n -host [hostname:portnumber]" ; 
		info_ +=  "\n -config [configuration property file]" ;
		
	}

	public String host;
	public int port;
	
	public PQLConfig(String[] args){
		// collect all argument
		String arg = "";
		for (int i=1; i<args.length; i++){
			arg += args[i]+" ";
		} 
		
		// Options are split on each '-' that starts a word. E.g. "-host 9000 " gives "" and
		// "host 9000 ", and the first token is skipped.
		String[] tokens = (" "+arg).split(" -");
		
		for (int i=1; i<tokens.length; i++){
			String[] pair = tokens[i].split(" ");
			// An option without a value ends the whole process.
			if (pair.length<2)	 {
				System.out.println("Missing value to "+pair[0]);
				System.exit(0);
			}
			if (pair[0].equals("ignore")){
				filterquery_ = "";
				for (int n=1; n<pair.length; n++){
					
					// -ignore keeps every remaining word of its token, each followed by a space.
					filterquery_ += pair[n]+" ";
					
				}
			}
			if (pair[0].equals("host")) {
				// "-host PORT" or "-host HOSTNAME:PORT"
				String[] hostport = pair[1].split(":");
				if (hostport.length > 1) host = hostport[0];
				port = Integer.parseInt(hostport[hostport.length-1]);
			}
			if (pair[0].equals("config")){
				groups = new Properties();
				try {
					// groups is already non-null, so after a load error init runs whatever was
					// read, possibly nothing.
					groups.load(new FileInputStream(new File(pair[1])));
				} catch (FileNotFoundException e) {
			        
					System.err.println("Cannot find the configuration file "+pair[1]);
				} catch (IOException e) {
					System.err.println("Cannot open the configuration file " + pair[1]);
				}
			}
		}
		

	}
	

}
