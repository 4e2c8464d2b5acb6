/*
 * Supplies both crystals' lattices and receives their chosen supercell multipliers.
 */
package ciss.phase_viewer.plugins.viewer.edit;

interface SuperCellConfiguratorCaller {
	public void setSuperCellSize( int[] s1, int[] s2 ) ;
	public double[][] getLattice1();
	public double[][] getLattice2();
}
