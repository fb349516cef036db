/*
 * An ordered container whose children BER writes one after another inside its own tag, which is
 * 0x30 unless the constructor is given another.
 */
package zaltevo.dmv.snmp;

import java.util.ArrayList;
import java.util.List;

public class ASN1Sequence extends ASN1Data
{
	private static final int TYPE_SEQUENCE = 0x30;
	
	private List<ASN1Data> m_ValueList = new ArrayList<ASN1Data>();
	
	public ASN1Sequence()
	{
		this(TYPE_SEQUENCE);
	}
	
	public ASN1Sequence(final int type)
	{
		super(type);
	}
	
    public void add(final ASN1Data... dataList)
    {
		// A null array adds nothing, but null elements inside it are still added.
		if (dataList != null)
		{
			for ( int i = 0; i < dataList.length; ++i )
			{			
				m_ValueList.add(dataList[i]);
			}			
		}
    }
    
    public List<ASN1Data> getValueList()
	{
		return m_ValueList;
	}
}
