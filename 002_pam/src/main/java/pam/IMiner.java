package pam;

import java.util.HashSet;

import prism.framework.NumericalNameTable;

/**
 * A ranking engine as Miner drives it: configure, restrict to a selection, mine, then read the
 * fan-in (cc) and fan-out (main) rankings.
 */
public interface IMiner {
	public void setMiningConfig(MiningConfig config);

	public void setMiningTarget(Object target);

	public short[][] getBackwardCallMap();

	public NumericalNameTable getNames();

	public void reset();

	public void setSelected(HashSet selected);

	public HashSet getSelected();

	public void mine();

	public CountHash getCCTypes();

	public CountHash getMainTypes();
}
