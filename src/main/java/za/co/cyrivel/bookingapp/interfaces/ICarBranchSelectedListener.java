package za.co.cyrivel.bookingapp.interfaces;

import za.co.cyrivel.bookingapp.servicelib.carhire.BranchItem;

/**
 * Defines a method to allow a class represent a car's selected branch.
 */

public interface ICarBranchSelectedListener
{
	/**
	 * type tells the receiver which branch slot the selection fills.
	 */
	public void setSelectedBranch(BranchItem selectedBranch, int type);
}
