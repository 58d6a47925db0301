/*
 * Sends query text to a remote console over one TCP socket and reads one serialized reply per
 * query. The constructor only stores the address, and init must open the socket first; otherwise
 * every query method returns null. Each query is written as one newline-terminated line, and then
 * a fresh filtered ObjectInputStream reads a single object. execute and executeBatch unwrap
 * processQuery's value as a Vector, while retrieveInfo returns the reply's string form.
 */
package pql.remote;

import java.io.BufferedWriter;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Vector;

import pql.IPQL;
import pql.io.IResult;

import prism.framework.PrismTask;
import prism.framework.footprint.FootprintSet;

public class PQLDriver implements IPQL {
  private Socket socket_;
  private String host_;
  private int    port_;
  /**
   * The classes of what the socket console sends in reply: a Result holding a message, the light
   * footprints of a footprint set, declaredin's strings, a batch's footprint sets with the index
   * elements they refer to, or the exception of a reply it could not write.
   */
  private static final ObjectInputFilter REPLY = ObjectInputFilter.Config.createFilter(
      "pql.io.Result;java.util.Vector;java.util.Hashtable;java.util.HashSet;java.util.Map$Entry;"
      + "java.lang.Object;java.lang.Number;java.lang.Integer;prism.framework.footprint.*;prism.framework.index.*;"
      + "java.lang.Throwable;java.lang.Exception;java.io.IOException;java.io.ObjectStreamException;"
      + "java.io.NotSerializableException;java.lang.StackTraceElement;java.util.Collections$EmptyList;!*");

  public PQLDriver(String host, int port) {
    host_ = host;
    port_ = port;
  }

  public void init(String[] args) {
    // Initialize the socket.
    try {
      socket_ = new Socket(host_, port_);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Vector execute(String query) {
    IResult result = processQuery(query);
    // The cast sits outside processQuery's try, so a value that is not a Vector throws
    // ClassCastException to the caller.
    return result == null ? null : (Vector) result.getValue();
  }

  public IResult processQuery(String query) {
    try {
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
          socket_.getOutputStream()));
      writer.write(query + "\n");
      writer.flush();

      // A new stream is opened on each call and reads its own stream header, so the peer must
      // begin every reply with a fresh object stream.
      ObjectInputStream in = new ObjectInputStream(socket_.getInputStream());
      in.setObjectInputFilter(REPLY);
      IResult result = (IResult) in.readObject();
      Object value = result.getValue();
      // A missing value and the literal string "null" both count as no result, so either reply
      // makes this method return null.
      if (value == null || (value instanceof String) && ((String)value).equals("null")) {
        return null;
      } else {
        return result;
      }      
    } catch (Exception e) {
      return null;
    }
  }
  
  public Vector executeBatch(String query) {
    IResult result = processQuery(query);
    return result == null ? null : (Vector) result.getValue();
  }

  public String retrieveInfo(String query) {
    try {
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
          socket_.getOutputStream()));
      writer.write(query + "\n");
      writer.flush();

      ObjectInputStream oi = new ObjectInputStream(socket_.getInputStream());
      oi.setObjectInputFilter(REPLY);
      return oi.readObject().toString();
    } catch (Exception e) {
      return null;
    }
  }

  public static void main(String[] args) {
    PQLDriver driver = new PQLDriver("localhost", 8888);
    String s = "type t = \"*.*.set*(..)\";";
  }

  public PrismTask getTask(String pqlQuery) {
    throw new RuntimeException("This operation is not supported.");
  }

  public PrismTask parseQuery(String query) {
    return null;
  }
}
