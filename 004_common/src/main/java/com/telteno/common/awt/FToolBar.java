package com.telteno.common.awt;

import com.telteno.common.awt.plaf.basic.BasicToolBarSeparatorUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JToolBar;

public class FToolBar extends JToolBar
{

	static {
		UiUtils.installUiPatches();
	}

	// Most likely to be used constraints kept in one static constant
	private static final FGridBagConstraints COMMON_CONSTRAINT =
			FGridBagLayout.getSharedConstraints(GridBagConstraints.RELATIVE,
					0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.VERTICAL, 0, 0, 0, 0).clone();

	/**
	 * Weight 1.0 lets the trailing glue take all spare width, so the real items stay packed at the
	 * start.
	 */
	private static final FGridBagConstraints LAST_COMPONENT_CONSTRAINTS =
			FGridBagLayout.getSharedConstraints(
					GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, 0, 0)
					.clone(); // Constraints of the trailing glue component

	private Component lastComponent;


	public FToolBar()
	{
		this(HORIZONTAL);
	}


	public FToolBar(int orientation)
	{
		super(orientation);

		// The default toolbar layout is replaced so that each item is placed by GridBag
		// constraints.
		setLayout(new FGridBagLayout());

		FPanel glue = new FPanel();
		glue.setOpaque(false);
		// The glue must be added after the layout is set, so that its constraints are applied.
		setLastComponent(glue);
	}


	/**
	 * Add component to toolbar. If no layout constraints are
	 * specified, the common (default) contraints will be used.
	 *
	 * @param comp
	 * @param constraints
	 * @param index
	 */
	protected void addImpl(Component comp, Object constraints, int index)
	{
		if(constraints == null) {
			// Components added with no constraints share one cloned constraint object, so it must
			// never be changed.
			constraints = COMMON_CONSTRAINT;
		}
		super.addImpl(comp, constraints, index);

		if(comp != lastComponent) {
			// Each new component is added after the glue, so the glue is removed and added again
			// to stay last. The check against lastComponent stops this from recursing while the
			// glue itself is added.
			setLastComponent(lastComponent); // Re-add glue to it's proper place
		}
	}


	public void addSeparator()
	{
		addSeparator(null);
	}


	/**
	 * Appends a separator of a specified size to the toolbar,
	 * oriented perpendicular to the toolbar.
	 * If null is given, the default separator UI is used.
	 * 
	 * @param size
	 *            the size of the separator, or null to use the
	 *            default UI look and feel
	 */
	public void addSeparator(Dimension size)
	{
		FToolBarSeparator separator = new FToolBarSeparator(size);
		// The separator runs across the toolbar, so its orientation is the opposite of the
		// toolbar's.
		separator.setOrientation(getOrientation() == VERTICAL ? HORIZONTAL : VERTICAL);
		add(separator);
	}


	/**
	 * Returns the last component that is added in this toolbar.
	 * Last component is most likely an instance of FPanel located
	 * at the end of toolbar.
	 *
	 * @return last component added in this toolbar
	 */
	public Component getLastComponent()
	{
		return lastComponent;
	}


	/**
	 * Explicitly sets last component of this toolbar.
	 *
	 * @param lastComponent last component to add to this toolbar
	 */
	public void setLastComponent(Component lastComponent)
	{
		if(this.lastComponent != null) { // Remove old component first
			// The old last component is removed even when the new one is null, which leaves the
			// toolbar with no glue.
			remove(this.lastComponent);
		}
		this.lastComponent = lastComponent;

		if(this.lastComponent != null) { // Add new component
			add(this.lastComponent, LAST_COMPONENT_CONSTRAINTS);
		}
	}


	public static class FToolBarSeparator extends JToolBar.Separator
	{

		public FToolBarSeparator(Dimension separatorSize)
		{
			super(separatorSize);
		}


		public void updateUI()
		{
			// Always uses BasicToolBarSeparatorUI, whatever the current look and feel.
			setUI(new BasicToolBarSeparatorUI());
		}


		public void setSeparatorSize(Dimension size)
		{
			super.setSeparatorSize(size);

			if(size == null) { // Use default UI in case no size requested
				updateUI();
			}
		}


		public Dimension getPreferredSize()
		{
			// Sizes come straight from the UI, bypassing any sizes set on the component.
			return getUI().getPreferredSize(this);
		}


		public Dimension getMinimumSize()
		{
			return getUI().getMinimumSize(this);
		}


		public Dimension getMaximumSize()
		{
			return getUI().getMaximumSize(this);
		}

	}
}
