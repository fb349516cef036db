/*
 * Holds a tick count under tag 0x43, clamped to 0..0xFFFFFFFF, so -5 is stored as 0.
 */
package zaltevo.dmv.snmp;

public class SNMPTimeTicks extends ASN1Integer
{
	private static final long MIN_VALUE = 0L;
	private static final long MAX_VALUE = 0xFFFFFFFFL;
	private static final int TYPE_TIME_TICKS = 0x43;
	
	public SNMPTimeTicks(final long timeTicks)
	{
		super(TYPE_TIME_TICKS, timeTicks, MIN_VALUE, MAX_VALUE);
	}
}
