/*
 * STAND-IN: this window stands in for the separate per-array management program of the product,
 * which this tree does not hold. It only shows which array it was opened for. The device coupler
 * (zaltevo.v1084api04.sam.coupler.SADeviceCoupler) opens it for "manage" and gives it the title
 * and the rows (label, value) to show.
 */
package zaltevo.v1084api04.sam.main;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Stand-in for the per-array management window: a plain frame listing what the caller passes.
 */
public class ManagementWindowStandIn extends JFrame
{
	private static final long serialVersionUID = 1L;

	private final JPanel m_Rows = new JPanel();

	/**
	 * @param title the window title
	 * @param heading a line shown above the rows
	 * @param rows label/value pairs to show
	 */
	public ManagementWindowStandIn(String title, String heading, String[][] rows)
	{
		super(title);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JLabel headingLabel = new JLabel(heading);
		headingLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(headingLabel, BorderLayout.NORTH);
		m_Rows.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
		getContentPane().add(m_Rows, BorderLayout.CENTER);
		setRows(rows);
	}

	/**
	 * Replaces the rows shown.
	 *
	 * @param rows label/value pairs to show
	 */
	public void setRows(String[][] rows)
	{
		m_Rows.removeAll();
		m_Rows.setLayout(new GridLayout(rows.length, 2, 12, 4));
		for (int i = 0; i < rows.length; i++)
		{
			JLabel label = new JLabel(rows[i][0]);
			JLabel value = new JLabel(rows[i][1]);
			label.setName("label." + i);
			value.setName("value." + i);
			m_Rows.add(label);
			m_Rows.add(value);
		}
		pack();
	}
}
