package pql.io;

/**
 * This class will be used to denote query between different parts of the system. A query may come from the
 * console or the GUI.
 * 
 *
 */
public class Query {
	
	/**
	 * PQL.processQuery casts this value to String.
	 */
	private Object value_;
	
	public Object getValue(){
		return value_;
	}



	public void setValue(Object v){
		value_ = v;
	}


	public Query(Object value){
		value_ = value;
	}
	
	

}
