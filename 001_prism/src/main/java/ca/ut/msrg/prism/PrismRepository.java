/*
 * Holds Prism's per-project state (queries, their processing order and mining configs), plus a
 * name-to-location map of repositories, and is written out whole by Java serialization.
 * setRunningProject must be called first: it points queries and queryseq at the chosen project's
 * tables, creating them on first use, and builds a fresh PQL engine over that project's repository
 * location. Later calls read and write through those shared tables, and storeQuery also feeds each
 * query to the engine. The engine is transient, so after deserialization it is null until
 * setRunningProject runs again; restore can then replay the stored sequence.
 */
package ca.ut.msrg.prism;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;

import pam.MiningConfig;

import pql.IPQL;
import pql.PQL;

import prism.error.PrismException;
import prism.framework.PrismTask;

/**
 * The repository that needs to be persisted.
 */
public class PrismRepository implements Serializable{
	
	/**
	 * Both fields alias the running project's entries in queryseqs and projectqueries, so edits
	 * made through them are kept by serialization.
	 */
	private LinkedHashSet<String> queryseq;
	private Hashtable<String, String> queries; // <Name, Query> pairs
	
	private Hashtable<String, Hashtable<String, String> > projectqueries = new Hashtable<String, Hashtable<String,String>>();
	/*
	 *  To organize the mining results for different projects.
	 */
	private Hashtable<String, Hashtable<String, MiningConfig> > projectranks = new Hashtable<String, Hashtable<String,MiningConfig>>();
	private Hashtable<String, LinkedHashSet<String> > queryseqs = new Hashtable<String, LinkedHashSet<String> >();
	private Hashtable<String, String> repos; // <Name, Location> of the repositories
	private String runningProject; // current project prism is running on
	
	public transient IPQL pql;
	
	public PrismRepository(){
		repos = new Hashtable<String, String>();
	}
	
	public void restore(String project) throws PrismException{
		
		if (this.pql==null)
			throw new PrismException("Internal error: cannot restore repository. PQL is not loaded.");
		
		LinkedHashSet<String> seq = queryseqs.get(project);
		// Replays the project's stored query strings in the order they were first added,
		// rebuilding the engine's tasks.
		Iterator<String> i = seq.iterator();
		while (i.hasNext()){
			pql.processQuery(i.next());
		}
		
	}	
	
	public void removeQuery(String name){
		/* remove the query from the sequence where all the processed queries are stored */
		this.queryseq.remove(queries.get(name));
		this.queries.remove(name);		
	}	
	
	public String[] getAllQueryNames(){
		String[] names = new String[queries.keySet().size()];
		queries.keySet().toArray(names);
		return names;
	}	
	
	public String getQueryString(String name){
		// Stored strings look like "query q1=foo", which gives "foo": the text after that prefix,
		// or the whole string when it has none (modifyTask stores the query alone).
		String query = queries.get(name);
		String prefix = "query " + name + "=";
		return query.startsWith(prefix) ? query.substring(prefix.length()) : query;
	}
	
	public PrismTask getQuery(String name){
		return pql.getTask(name);
	}
	
	public MiningConfig getMiningConfig(String name){
		return projectranks.get(runningProject).get(name);
	}	
	
	public void storeMiningConfig(String name, MiningConfig config){
		config.name = name;
		projectranks.get(runningProject).put(name, config);
	}
	
	public void storeQuery(String name, String query){
		// For example, storeQuery("q1", "foo") records "query q1=foo"; the LinkedHashSet keeps
		// first-insertion order and ignores an exact repeat.
		String q = "query " + name + "=" + query;
		queryseq.add(q);
		queries.put(name, q);
		pql.processQuery(q);
	}
	
	public void modifyTask(String name, String query){
		queries.put(name, query);
	}
	
	public PrismTask[] getAllQueries(){
		PrismTask[] tasks = new PrismTask[queries.keySet().size()];
		int c = 0;
		for (String name : queries.keySet()){
			tasks[c++] = pql.getTask(name);
		}
		return tasks;
	}
	
	public MiningConfig[] getAllConfigs(){
		
		// Returns null only when no project has ever been made running; otherwise returns the
		// running project's configs, in table order.
		if (projectranks.size()==0)
			return null;
		
		Hashtable<String, MiningConfig> table = projectranks.get(runningProject);
		MiningConfig[] cfgs = new MiningConfig[table.size()];
		table.values().toArray(cfgs);
		return cfgs;
	}
	
	public void persist(OutputStream out) throws IOException{
		ObjectOutputStream oos = 
			new ObjectOutputStream(out);
		oos.writeObject(this);
	}

	/**
	 * @return the runningProject
	 */
	public String getRunningProject() {
		return runningProject;
	}

	public void storeRepo(String name, String location){
		repos.put(name, location);
	}
	
	public void removeRepo(String name){
		repos.remove(name);
	}
	
	public void removeConfig(String name){
		
		projectranks.get(runningProject).remove(name);
		
	}
	
	public boolean hasRepo(String name){
		if (repos.get(name)!=null)
			return true;
		else
			return false;
	}
	
	public String getRepo(String name){
		return repos.get(name);
	}
	
	/**
	 * @param project the runningProject to set
	 */
	public void setRunningProject(String project) {
		
		this.runningProject = project;
		this.queries = projectqueries.get(project);
		this.queryseq = queryseqs.get(project);
		// A null query table marks a project seen for the first time, so its query, sequence and
		// config tables are created together here.
		if (this.queries==null){
			this.queries = new Hashtable<String,String>();
			this.projectranks.put(runningProject, new Hashtable<String, MiningConfig>());
			this.queryseq = new LinkedHashSet<String>();
			projectqueries.put(project, this.queries);
			queryseqs.put(project, this.queryseq);
		}
				
		pql=null;
		String repo = repos.get(project);
		
		// The per-project tables above are already in place when this check fails, and pql stays
		// null.
		if (repo == null)
			throw new PrismException("Project " + project + " has not been loaded.");
		pql = new PQL();
		pql.init(new String[]{repo});
		
	}
	
}
