package com.telteno.common.awt;

import java.awt.Insets;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.plaf.ButtonUI;

/**
 * Check box with {@link FCheckBoxModel}.
 * 
 * It supports separate checkbox images for the dimmed state, optionally
 * combined with the disabled state, the selected state and rollover (mouse
 * over the button). These can be set with the setXXXIcon() methods. Images
 * that are not set are generated from the base icons with GrayFilter or
 * fall back to the standard disabled icons.
 * 
 * The model also supports a third state, which can be enabled and selected
 * through this class.
 */
public class FCheckBox extends JCheckBox 
{
	/** This property is fired when dimmed icon is changed */
    public static final String DIMMED_ICON_CHANGED_PROPERTY = "dimmedUnselectedIcon";

    /**
     * This property is fired when disabled and dimmed icon is set or changes.
     */
    public static final String DISABLED_DIMMED_ICON_CHANGED_PROPERTY = "disabledDimmedUnselectedIcon";

    /**
     * This property is fired when rollover and dimmed icon is set or changes.
     */
    public static final String ROLLOVER_DIMMED_ICON_CHANGED_PROPERTY = "rolloverDimmedUnselectedIcon";

    /**
     * This property is fired when dimmed selected icon setting or changes.
     */
    public static final String DIMMED_SELECTED_ICON_CHANGED_PROPERTY = "dimmedSelectedIcon";

    /**
     * This property is fired when disabled, dimmed and selected icon setting or
     * changes.
     */
    public static final String DISABLED_DIMMED_SELECTED_ICON_CHANGED_PROPERTY = "disabledDimmedSelectedIcon";

    /**
     * This property is fired when rollover, dimmed and selected icon setting or
     * changes.
     */
    public static final String ROLLOVER_DIMMED_SELECTED_ICON_CHANGED_PROPERTY = "rolloverDimmedSelectedIcon";    

	
	/**
	 * Holds the caller's wish for request-focus separately from the value passed to super, which
	 * is also forced off while the box is disabled; it starts from the superclass default.
	 */
	private boolean requestFocusEnabled = isRequestFocusEnabled();
	
    /** Dimmed unselected icon. If not set, it is generated from the base icon
     *  using GrayFilter. */
    private Icon dimmedUnselectedIcon = null;

    /** Disabled and dimmed unselected icon. If not set, it is generated from
     *  the dimmed unselected icon using GrayFilter. */
    private Icon disabledDimmedUnselectedIcon = null;

    /** Rollover and dimmed unselected icon. If not set, the dimmed unselected
     *  icon is used. */
    private Icon rolloverDimmedUnselectedIcon = null;
    
    /** Dimmed selected icon. If not set, it is generated from the selected
     *  icon using GrayFilter. */
    private Icon dimmedSelectedIcon = null;

    /** Disabled and dimmed selected icon. If not set, it is generated from the
     *  dimmed selected icon using GrayFilter. */
    private Icon disabledDimmedSelectedIcon = null;

    /** Rollover and dimmed selected icon. If not set, the dimmed selected icon
     *  is used. */
    private Icon rolloverDimmedSelectedIcon = null;
    
    static {
        // Runs once when the class loads, so the UI patches are in place before any instance asks
        // for its UI in the constructor.
        UiUtils.installUiPatches();
    }
	
	public FCheckBox() {
		this(null, null, false, false);
	}
	
	public FCheckBox(Icon icon) {
		this(null, icon, false, false);		
	}
	
	public FCheckBox(Icon icon, boolean selected) {
		this(null, icon, selected, false);		
	}

	public FCheckBox(Icon icon, boolean selected, boolean dimmed) {
		this(null, icon, selected, dimmed);		
	}
	
	public FCheckBox(String text) {
		this(text, null, false, false);		
	}

	public FCheckBox(String text, boolean selected) {
		this(text, null, selected, false);		
	}
	
	public FCheckBox(String text, boolean selected, boolean dimmed) {
		this(text, null, selected, dimmed);		
	}

	public FCheckBox(String text, Icon icon) {
		this(text, icon, false, false);		
	}
	
	public FCheckBox(String text, Icon icon, boolean selected) {
		this(text, icon, selected, false);		
	}

	public FCheckBox(String text, Icon icon, boolean selected, boolean dimmed) {
		this(text, icon, selected, dimmed, null);		
	}

	/**
	 * All the other constructors end here. The model is replaced right after super, so selected
	 * and dimmed must be set after setModel or they would land on the discarded default model.
	 */
	public FCheckBox(String text, Icon icon, boolean selected, boolean dimmed, String name) {
		super(text, icon);
		
		setName(name);
		
		FCheckBoxModel fCheckBoxModel = new DefaultFCheckBoxModel();
		setModel(fCheckBoxModel);
	
		fCheckBoxModel.setSelected(selected);
		fCheckBoxModel.setDimmed(dimmed);
		
		// Negative margins pull the content one pixel into the border on each side.
		setMargin(new Insets(-1, -1, -1, -1));

		setContentAreaFilled(false);

		// Input methods are turned off for this component.
		enableInputMethods(false);
	}
	
	/**
	 * Overridden from AbstractButton to capture internal focus status.
	 */
	@Override
	public void setEnabled(boolean b) {
		// Focus by request is allowed only while enabled and the stored wish is true; re-enabling
		// restores the stored wish rather than forcing focus on.
		super.setEnabled(b);
		super.setRequestFocusEnabled(b && requestFocusEnabled);
	}
	
	/**
	 * Overridden from JComponent to capture internal focus status. 
	 */
	@Override
	public void setRequestFocusEnabled(boolean requestFocusEnabled) {
		// Only the stored wish changes here; a disabled box still keeps request-focus off until
		// setEnabled(true).
		this.requestFocusEnabled = requestFocusEnabled;
		super.setRequestFocusEnabled(isEnabled() && requestFocusEnabled);
	}		
	
    /**
     * A utility function that maybe calls <code>revalidate</code> on the
     * <code>FCheckBox</code> if the the given <code>oldIcon</code>
     * parameter is different enough from a <code>newIcon</code> parameter.
     * <br>
     * An icon is different enough from another icon if any of the following
     * apply:
     * <ul>
     * <li> either the <code>oldIcon</code> or <code>newIcon</code> is
     *      <code>null</code>.
     * <li> the <code>newIcon</code> and <code>oldIcon</code> height's differ
     *
     * <li> the <code>newIcon</code> and <code>oldIcon</code> width's differ
     *
     * </ul>
     *
     * @param oldIcon  an <code>Icon</code> that's being replaced in the
     *                 checkbox.
     * @param newIcon  an <code>Icon</code> that's replacing
     *                 <code>oldIcon</code> in the checkbox.
     */
    private void maybeRevalidate(Icon oldIcon, Icon newIcon) {
        // Revalidates only when layout can change: a null on either side or a different size. A
        // same-size swap needs just a repaint.
        if ((newIcon == null) ||
                (oldIcon == null) ||
                (newIcon.getIconWidth() != oldIcon.getIconWidth()) ||
                (newIcon.getIconHeight() != oldIcon.getIconHeight())) {
            revalidate();
        }
    }

    /**
     * Sets the image to display when the checkbox is dimmed and not selected.
     *
     * @param dimmedUnselectedIcon the <code>Icon</code> to display when the
     *            checkbox is dimmed and not selected.
     * @see #getDimmedUnselectedIcon
     */
    public void setDimmedUnselectedIcon(Icon dimmedUnselectedIcon) {
    	Icon old = this.dimmedUnselectedIcon;
    	this.dimmedUnselectedIcon = dimmedUnselectedIcon;

    	// The event fires before the identity check; firePropertyChange itself skips equal
    	// non-null old and new values.
    	firePropertyChange(DIMMED_ICON_CHANGED_PROPERTY, old, dimmedUnselectedIcon);

    	// Repaints only when this icon is the one showing now, here dimmed and not selected.
    	if (dimmedUnselectedIcon != old) {
    		maybeRevalidate(old, dimmedUnselectedIcon);
    		if (!isSelected() && isDimmed()) {
    			repaint();
    		}
    	}
    }

    /**
     * Returns the image to display when the checkbox is dimmed and not
     * selected. If none is set, it is generated from the icon, or the
     * disabled icon is returned if the icon is not an <code>ImageIcon</code>.
     *
     * @return the <code>dimmedUnselectedIcon</code> property
     * @see #setDimmedUnselectedIcon
     */
    public Icon getDimmedUnselectedIcon() {
        // Builds the grayed copy once and caches it in the field, so later changes to the base
        // icon are not reflected until this is set to null again.
        if(dimmedUnselectedIcon == null) {
            Icon icon = getIcon();
            // Only an ImageIcon exposes an Image that GrayFilter can process; other icons fall
            // back to the disabled icon, which is not cached.
            if((icon == null) || (! (icon instanceof ImageIcon))) 
                return getDisabledIcon();

            dimmedUnselectedIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
        }


        return dimmedUnselectedIcon;
    }

    /**
     * This checkbox image to display when the checkbox is disabled, dimmed and
     * not selected.
     * 
     * @param disabledDimmedUnselectedIcon
     *            The image is immediately repainted if it is set or changes and
     *            if the checkbox is disabled, dimmed and not selected
     * @see #getDisabledDimmedUnselectedIcon
     */
    public void setDisabledDimmedUnselectedIcon(Icon disabledDimmedUnselectedIcon) {
        Icon old = this.disabledDimmedUnselectedIcon;
        this.disabledDimmedUnselectedIcon = disabledDimmedUnselectedIcon;

        firePropertyChange(DISABLED_DIMMED_ICON_CHANGED_PROPERTY, old,
                disabledDimmedUnselectedIcon);

        if (disabledDimmedUnselectedIcon != old) {

            maybeRevalidate(old, disabledDimmedUnselectedIcon);
            if (!isEnabled() && !isSelected() && isDimmed()) {
                repaint();
            }
        }
    }


    /**
     * Returns the image to display when the checkbox is disabled, dimmed and
     * not selected.
     * 
     * If none is set, it is generated from {@link #getDimmedUnselectedIcon()}
     * using GrayFilter. If that is not an <code>ImageIcon</code>,
     * {@link #getDisabledIcon()} is returned.
     *
     * @return disabledDimmedUnselectedIcon
     * @see #setDisabledDimmedUnselectedIcon
     */
    public Icon getDisabledDimmedUnselectedIcon() {
        if(disabledDimmedUnselectedIcon == null) {
            // Chains through the dimmed getter, so a generated icon here is grayed twice when no
            // dimmed icon was set.
            Icon icon = getDimmedUnselectedIcon();
            if((icon == null) || (! (icon instanceof ImageIcon))) 
                return getDisabledIcon();

            disabledDimmedUnselectedIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
        }


        return disabledDimmedUnselectedIcon;
    }

    /**
     * This checkbox image to display when the checkbox is rollovered, dimmed
     * and not selected.
     * 
     * @param rolloverDimmedUnselectedIcon
     *            The image is immediately repainted if it is set or changes and
     *            if the checkbox is dimmed, not selected and rollovered.
     * @see #getRolloverDimmedUnselectedIcon
     */
    public void setRolloverDimmedUnselectedIcon(Icon rolloverDimmedUnselectedIcon) {
        Icon old = this.rolloverDimmedUnselectedIcon;
        this.rolloverDimmedUnselectedIcon = rolloverDimmedUnselectedIcon;

        firePropertyChange(ROLLOVER_DIMMED_ICON_CHANGED_PROPERTY, old,
                rolloverDimmedUnselectedIcon);


        if (rolloverDimmedUnselectedIcon != old) {
            maybeRevalidate(old, rolloverDimmedUnselectedIcon);
            // Rollover is read from the model, so the repaint happens only while the mouse is over
            // the box.
            if (!isSelected() && isDimmed() && getModel().isRollover()) {
                repaint();
            }
        }
    }

    /**
     * Returns the rolloverDimmedUnselectedIcon property.
     *
     * If none is set, {@link #getDimmedUnselectedIcon()} is returned.
     *
     * @return the <code>rolloverDimmedUnselectedIcon</code> property
     * @see #setRolloverDimmedUnselectedIcon
     * @see #getDimmedUnselectedIcon
     */
    public Icon getRolloverDimmedUnselectedIcon() {
        // Nothing is cached; the fallback follows whatever the dimmed getter returns at each call.
        if(rolloverDimmedUnselectedIcon == null) {
            return getDimmedUnselectedIcon();
        }
        return rolloverDimmedUnselectedIcon;
    }



    /**
     * Sets the image to display when the checkbox is dimmed and selected.
     *
     * @param dimmedSelectedIcon the <code>Icon</code> to display when the
     *            checkbox is dimmed and selected.
     * @see #getDimmedSelectedIcon
     */
    public void setDimmedSelectedIcon(Icon dimmedSelectedIcon) {
    	Icon old = this.dimmedSelectedIcon;
    	this.dimmedSelectedIcon = dimmedSelectedIcon;

    	firePropertyChange(DIMMED_SELECTED_ICON_CHANGED_PROPERTY, old,
    			dimmedSelectedIcon);

    	if (dimmedSelectedIcon != old) {
    		maybeRevalidate(old, dimmedSelectedIcon);
    		if (isSelected() && isDimmed()) {
    			repaint();
    		}
    	}
    }

    /**
     * Returns the image to display when the checkbox is dimmed and selected.
     * If none is set, it is generated from the selected icon, or the disabled
     * selected icon is returned if the selected icon is not an
     * <code>ImageIcon</code>.
     *
     * @return the <code>dimmedSelectedIcon</code> property
     * @see #setDimmedSelectedIcon
     */
    public Icon getDimmedSelectedIcon() {
        if(dimmedSelectedIcon == null) {
            // Same lazy pattern as the unselected case, but starting from the selected icon and
            // falling back to the disabled selected icon.
            Icon icon = getSelectedIcon();
            if((icon == null) || (! (icon instanceof ImageIcon))) 
                return getDisabledSelectedIcon();

            dimmedSelectedIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
        }


        return dimmedSelectedIcon;
    }

    /**
     * This checkbox image to display when the checkbox is disabled, selected
     * and dimmed.
     * 
     * @param disabledDimmedSelectedIcon The image is immediately repainted if it
     *            is set or changes and if the checkbox is disabled, selected
     *            and dimmed
     * @see #getDisabledDimmedSelectedIcon
     */
    public void setDisabledDimmedSelectedIcon(Icon disabledDimmedSelectedIcon) {

    	Icon old = this.disabledDimmedSelectedIcon;
    	this.disabledDimmedSelectedIcon = disabledDimmedSelectedIcon;

    	firePropertyChange(DISABLED_DIMMED_SELECTED_ICON_CHANGED_PROPERTY, old,
    			disabledDimmedSelectedIcon);

    	if (disabledDimmedSelectedIcon != old) {

    		maybeRevalidate(old, disabledDimmedSelectedIcon);
    		if (!isEnabled() && isSelected() && isDimmed()) {
    			repaint();
    		}
    	}

    }

    /**
     * Returns the local image to display when the checkbox is disabled,
     * selected and dimmed.
     * 
     * If none is set, it is generated from getDimmedSelectedIcon using
     * GrayFilter. If that is not an <code>ImageIcon</code>,
     * getDisabledSelectedIcon is returned.
     *
     * @return disabledDimmedSelectedIcon
     * @see #setDisabledDimmedSelectedIcon
     */
    public Icon getDisabledDimmedSelectedIcon() {
        if(disabledDimmedSelectedIcon == null) {
            // Grays the dimmed selected icon, which may itself be a grayed copy of the selected
            // icon.
            Icon icon = getDimmedSelectedIcon();
            if((icon == null) || (! (icon instanceof ImageIcon))) 
                return getDisabledSelectedIcon();

            disabledDimmedSelectedIcon = new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
        }


        return disabledDimmedSelectedIcon;
    }

    /**
     * This checkbox image to display when the checkbox is rollovered,
     * selected and dimmed.
     * 
     * @param rolloverDimmedSelectedIcon
     *            The image is immediately repainted if it is set or changes and
     *            if the checkbox is selected, dimmed and rollovered.
     * @see #getRolloverDimmedSelectedIcon
     */
    public void setRolloverDimmedSelectedIcon(Icon rolloverDimmedSelectedIcon) {
        Icon old = this.rolloverDimmedSelectedIcon;
        this.rolloverDimmedSelectedIcon = rolloverDimmedSelectedIcon;

        firePropertyChange(ROLLOVER_DIMMED_SELECTED_ICON_CHANGED_PROPERTY, old,
                rolloverDimmedSelectedIcon);

        if (rolloverDimmedSelectedIcon != old) {

            maybeRevalidate(old, rolloverDimmedSelectedIcon);
            if (isSelected() && isDimmed() && getModel().isRollover()) {
                repaint();
            }
        }
    }

    /**
     * Returns the rolloverDimmedSelectedIcon property.
     *
     * If none is set, {@link #getDimmedSelectedIcon()} is returned.
     *
     * @return the <code>rolloverDimmedSelectedIcon</code> property
     * @see #setRolloverDimmedSelectedIcon
     * @see #getDimmedSelectedIcon
     */
    public Icon getRolloverDimmedSelectedIcon() {
        if(rolloverDimmedSelectedIcon == null) {
            return getDimmedSelectedIcon();
        }
        return rolloverDimmedSelectedIcon;
    }    
    
	/**
	 * This overload accepts only an FCheckBoxModel. The casts in the accessors below assume the
	 * model is one; a plain ButtonModel set through the inherited setter throws ClassCastException
	 * there.
	 */
	public void setModel(FCheckBoxModel newModel) {
        super.setModel(newModel);
    }
    
    public void setDimmed(boolean b) {
        ((FCheckBoxModel)model).setDimmed(b);
    }

    public boolean isDimmed() {
        return ((FCheckBoxModel)model).isDimmed();
    }
	
    public void setThirdStateEnabled(boolean b) {
        ((FCheckBoxModel)model).setThirdStateEnabled(b);
    }

    public boolean isThirdStateEnabled() {
        return ((FCheckBoxModel)model).isThirdStateEnabled();
    }
	
    public void setThirdStateSelected(boolean b) {
        ((FCheckBoxModel)model).setThirdStateSelected(b);
    }

    public boolean getThirdStateSelected() {
        return ((FCheckBoxModel)model).getThirdStateSelected();
    }
	
    @Override
    public void updateUI() {
    	// The UI comes from UiUtils by this key, not from the standard checkbox UI lookup.
    	setUI((ButtonUI)UiUtils.getComponentUi(this, "FCheckBoxUI"));
    }
}
