/*
 * Makes the array's management class a plain SADeviceCoupler under the name the firmware gives,
 * adding no behaviour of its own.
 */
package zaltevo.v1084api04;

import zaltevo.v1084api04.sam.coupler.SADeviceCoupler;

/**
 * The management class of arrays whose firmware names "zaltevo.v1084api04.Manager": the domain
 * manager loads it by that name and uses it as the array's device coupler.
 */
public class Manager extends SADeviceCoupler
{
	/**
	 * Creates the coupler; the domain manager initialises it with the array's link paths.
	 */
	public Manager()
	{
		super();
	}
}
