/*
 * Builds a 0/1 adjacency matrix from the inherited name table and relation map, then runs ten
 * rounds of z = A·z·Aᵀ + Aᵀ·z·A from an all-ones z, normalizing after each round. amend must run
 * before compute, since compute reads A_. In each round a helper thread computes the first product
 * while the caller computes the second, and the caller then waits on s until the helper has set
 * one.
 */
package pam;

import java.util.concurrent.Semaphore;

import pql.PQL;

public class Blondel extends GoogleRanking{

	IMatrix A_;
	IMatrix one,two,z;	
	
	public void amend(){
		fillNameTable();
		String[] names=table_.getAllNames();
		A_=new ArrayMatrix(names.length,names.length, 0f);
		for(String name:names){
			int i=table_.getNumber(name);
			String related[]=(String[])relation_.get(name);
			for(String relate:related){
				int j=table_.getNumber(relate);
				// Row i is the named element and column j each related name; an entry stays 1
				// however often the pair is listed.
				A_.set(i, j, 1);
			}
		}
		MiningUtil.toDot(A_, table_);
	}
	Semaphore s=new Semaphore(1);
	public void compute(){
		z=new ArrayMatrix(A_.getRowSize(),A_.getColSize(),1);
		int iteration=10;

		for(int i=0;i<iteration;i++){
			System.out.println("iteration "+i);
			new Thread(new Runnable(){
				public void run(){
					one=A_.multiply(z).multiply(A_.transpose());		
					synchronized (s) {
						s.notify();
					}
				}
			}).start();
			
			IMatrix two=A_.transpose().multiply(z).multiply(A_);
			try {
				synchronized (s) {
					while(one==null)
						s.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			z=one.add(two);
			// Cleared so that the next round's wait blocks until that round's helper has stored
			// its own result.
			one=null;
	
			z.normalizef2();
		}
		String names[]=table_.getAllNames();
		for(String name:names){
			System.out.println(name+":"+table_.getNumber(name));
		}
		System.out.println();
		z.print();
	}
	public static void main(String[] args) {
		PQL q=new PQL();
		PQL.setVerbose(true);
		String location="c:/temp/jhotdraw6.prism";
		location=args[0];
		q.init(new String[]{location});
		Blondel r=new Blondel();
		FileMatrix2.location_="/homes/someuser/temp";
		r.repolocation=location;
		r.config_=new MiningConfig();
		Miner.getInstance().setConfig(r.config_);
		r.config_.workingdir_=".";
		r.config_.level_=2;
		r.config_.ignore_=MiningConfig.INCLUDE_LIBRARY;
		r.config_.biased_=false;
		r.mypql_=q;
		r.init();
		r.amend();
		r.compute();
	}

}
