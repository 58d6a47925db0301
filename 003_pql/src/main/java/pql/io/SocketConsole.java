package pql.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import pql.PQL;
import pql.parser.PQLException;

import prism.framework.footprint.FootprintSet;
import prism.framework.footprint.LightFootprint;

/**
 * Serves PQL queries over TCP, one Worker thread per client connection.
 */
public class SocketConsole implements IConsole {

	private ServerSocket serversocket_;
	private PQL pql_;
	
	public SocketConsole(PQL pql, int port) {
		pql_ = pql;
		try{
			//创建一个服务器socket，并且绑定到指定端口上
			serversocket_ = new ServerSocket(port);
		}
		catch(IOException ex){
			System.out.println("Could not listen on port: "+port);
			// The process exits if the port cannot be bound, so serversocket_ is never null after
			// construction.
			System.exit(-1);
		}
	}
	
	class Worker extends Thread{
		private Socket socket_;
		BufferedWriter out;
		public Worker(Socket socket){
			socket_ = socket;
			try{
				out = new BufferedWriter (new OutputStreamWriter(socket_.getOutputStream()));
			}
			catch(Exception e){				
			}
		}
		
		public void run() {
			while(true){
			try{
				
				BufferedReader reader;
				reader = new BufferedReader(new InputStreamReader(socket_.getInputStream()));
				String input = null;
				IResult queryresult = null;
				
				// Each line from the client is one query, and the loop ends when the client closes
				// its side.
				while ((input = reader.readLine()) != null) {
					
					queryresult = pql_.processQuery(new Query(input));
					// A new ObjectOutputStream writes a fresh stream header for every reply, so
					// the client must open a new ObjectInputStream for each one.
					ObjectOutputStream out = new ObjectOutputStream(socket_.getOutputStream());

					Object result;
					Object obj = queryresult.getValue();
					
					// footprint sets are sent to the client as a vector of light footprints
					if (obj instanceof FootprintSet) {
						// The reply carries a Vector of LightFootprint in place of the
						// FootprintSet, and setValue changes the IResult itself.
						result = new Vector();
						FootprintSet footprintset = (FootprintSet)obj;
						LightFootprint lfps[] = footprintset.getLightFootprints();
						for (int i = 0; i < lfps.length; i++) {
							((Vector) result).add(lfps[i]);
						}
					} else {
						result = queryresult.getValue();
					}

					queryresult.setValue(result);
					out.writeObject(queryresult);
					
					out.flush();
				}
				// the client closed the connection
				return;
			}
			catch(PQLException ex){
				try{
					ex.printStackTrace();
					// Syntax errors go back as a Result through the object stream, as every reply,
					// and the client's next line is served.
					ObjectOutputStream reply = new ObjectOutputStream(socket_.getOutputStream());
					reply.writeObject(new Result("Syntax error: "+ex.getMessage()));
					reply.flush();
				}catch(Exception e1){ return; };	
			}
			catch(Exception e){
				try{
					e.printStackTrace();
					// A reply that could not be written has reached the client as an aborted write;
					// any other error goes back as a Result. Then the client's next line is served.
					if (!(e instanceof ObjectStreamException)) {
						ObjectOutputStream reply = new ObjectOutputStream(socket_.getOutputStream());
						reply.writeObject(new Result("Internal error!! Information follows."+e.getMessage()));
						reply.flush();
					}
				}catch(Exception ee){ return; }
			}
			}
		}
	}
	
	/**
	 * Accept loop that never returns; a failed accept is printed and the next connection is
	 * awaited.
	 */
	public void run() {
		while(true){
			try{
				Socket socket = serversocket_.accept();
				Worker worker = new Worker(socket);
				worker.start();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
	}
}
