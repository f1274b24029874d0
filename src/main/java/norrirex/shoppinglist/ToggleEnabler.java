/*
 * Ties a component's enabled state to a toggle button: each action on the button enables the
 * target when the button is selected, or does the reverse when the flag is false.
 */
package norrirex.shoppinglist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class ToggleEnabler implements ActionListener
{
	private JComponent target;
	private boolean enableWhenSelected;
	private AbstractButton toggle;

	public ToggleEnabler(AbstractButton toggle, JComponent target)
	{
		this.toggle=toggle;
		this.target=target;
		enableWhenSelected=true;
		// The target's state is not set here; it changes only on the first action event.
		toggle.addActionListener(this);
	}

	// if enableWhenSelected is false, the component will be disabled when the
	// toggle button is selected

	public ToggleEnabler(AbstractButton toggle, JComponent target,
		boolean enableWhenSelected)
	{
		this.toggle=toggle;
		this.target=target;
		this.enableWhenSelected=enableWhenSelected;
		toggle.addActionListener(this);
	}

	public void actionPerformed(ActionEvent event)
	{
		// The state is read from the event source rather than from the stored toggle.
		if (((AbstractButton) event.getSource()).isSelected())
			target.setEnabled(enableWhenSelected);
		else
			target.setEnabled(!enableWhenSelected);
	}
}
