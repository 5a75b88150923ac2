package com.telteno.common.awt;

import com.telteno.common.lang.FException;
import com.telteno.common.util.Resources;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 * FOptionPane provides methods needed to pop-up option dialogs with all the
 * properties set for the TelteNo L&F.
 *
 */
public class FOptionPane extends JOptionPane {
	
	static {
		// Runs before any instance exists, so the look-and-feel patches are in place before the
		// first pane is built.
		UiUtils.installUiPatches();
	}

	/**
	 * Return the Frame or Dialog that contains Component
	 * 'parentComponent'.
	 */
	private static Window getDialogOrFrameFor(
		Component parentComponent) {

		// A null parent gives null here, which makes showOptionDialog throw IllegalStateException.
		if (parentComponent == null) {
			return null;
		} else if (
			parentComponent instanceof Frame
				|| parentComponent instanceof Dialog) {

			return (Window) parentComponent;
		} else {
			// Walks up the containment chain; the nearest Frame or Dialog ancestor wins, so a
			// dialog inside a frame owns the new dialog.
			for (Container p = parentComponent.getParent();
				p != null;
				p = p.getParent()) {

				if (p instanceof Frame || p instanceof Dialog) {
					return (Window) p;
				}
			}
			return null;
		}
	}


	/** 
	 * The parent component for the dialog; will be 
	 * passed on to the underlying pop-up method
	 */
	private Component parentComponent;

	
	/** The title that will be set to the dialog */
	private String title;
	
	/**
	 * Create an instance of FOptionPane.
	 * 
	 * @param parentComponent the parent component for the dialog; will be
	 * passed to underlying pop-up method
	 */
	public FOptionPane(Component parentComponent, String title) {
		this.parentComponent = parentComponent;
		this.title = title;
	}
	
	/** Creates an instance of FOptionPane */
	private FOptionPane(
	    Object message, 
	    int messageType, 
	    int optionType, 
	    Icon icon, 
	    Object[] options, 
	    Object initialValue) {
	    super(message, messageType, optionType, icon, options, initialValue);
	}

	/**
	 * Returns the parent component
	 * 
	 * @return the parent component
	 */
	public final Component getParentComponent() {
		return parentComponent;
	}
		
	/**
	 * Sets the parent component
	 * 
	 * @param parentComponent the parent component
	 */
	public final void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}
	
	/**
	 * Returns the title set for the dialog.
	 * 
	 * @return the title set for the dialog.
	 */
	public final String getTitle() {
		return title;
	}
	
	/**
	 * Sets the title to the dialog.
	 * 
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Brings up an information message pane with the given component. This 
	 * method blocks until the user dismisses the dialog.
	 * 
	 * @param message the Objects to display to the user in the dialog
	 */
	public void showMessage(Object message) {
		showOptionDialog(
		    message, 
		    JOptionPane.DEFAULT_OPTION, 
		    JOptionPane.INFORMATION_MESSAGE, 
		    null, 
		    null, 
		    null);
	}
	
	/**
	 * Brings up an error message pane with the given component. This 
	 * method blocks until the user dismisses the dialog.
	 * 
	 * @param message the Objects to display to the user in the dialog
	 */
	public void showErrorMessage(Object message) {
		showOptionDialog(
		    message, 
		    JOptionPane.DEFAULT_OPTION, 
		    JOptionPane.ERROR_MESSAGE, 
		    null, 
		    null, 
		    null);
	}	
	
	/**
	 * Brings up an warning message pane with the given component. This 
	 * method blocks until the user dismisses the dialog.
	 * 
	 * @param message the Objects to display to the user in the dialog
	 */
	public void showWarningMessage(Object message) {
		showOptionDialog(
		    message, 
		    JOptionPane.DEFAULT_OPTION, 
		    JOptionPane.WARNING_MESSAGE, 
		    null, 
		    null, 
		    null);
	}	
	
	
	/** 
	 * Interactively ask confirmation from the user with the given message
	 * (using Yes and No buttons) 
	 * 
	 * @param message the message to be presented to the user, can be String-object
	 * 
	 * @return the value representing the button that user pressed 
	 * ({@link JOptionPane#YES_OPTION} or {@link JOptionPane#NO_OPTION}). 
	 */
	public int askConfirmation(Object message) {
		return askConfirmation(message, JOptionPane.YES_NO_OPTION);
	}
	
	/** 
	 * Interactively ask confirmation from the user with the given message
	 * (using the buttons of the given option type) 
	 * 
	 * @param message the message to be presented to the user, can be String-object
	 * @param optionType one of the option types which are defined in class 
	 * {@link JOptionPane}
	 * 
	 * @return the value representing the button that user pressed. 
	 */
	public int askConfirmation(Object message, int optionType) {
		return showOptionDialog(
		    message, 
		    optionType, 
		    JOptionPane.QUESTION_MESSAGE, 
		    null, 
		    null, 
		    null);
	}

	/** 
	 * Interactively ask confirmation from the user with the given message
	 * (using Yes and No buttons) 
	 * 
	 * @param message the message to be presented to the user
	 * 
	 * @return true if the user pressed the Yes button
	 */	
	public boolean userConfirmed(Object message) {
		return askConfirmation(message) == JOptionPane.YES_OPTION;
	}
	
	/** 
	 * Interactively ask confirmation from the user with the given message
	 * (using Yes and No buttons) 
	 * 
	 * @param message the message to be presented to the user
	 * 
	 * @return true if the user pressed the Yes button
	 */	
	public boolean userConfirmed(Object message, int defaultOption) {
		return askConfirmation(
		    message, 
		    JOptionPane.YES_NO_OPTION, 
		    defaultOption) == JOptionPane.YES_OPTION;
	}
	
	/** 
	 * Interactively ask confirmation from the user with the given message. 
	 * This method allows user to specify what kind of buttons (Yes,No or Ok,Cancel)
	 * to be used in the dialog with method's optionType-parameter. 
	 * 
	 * @param message the message to be presented to the user
	 * @param optionType one of the option types which are defined in class 
	 * {@link JOptionPane} ({@link #YES_NO_OPTION}, {@link #YES_NO_CANCEL_OPTION}
	 * or {@link #OK_CANCEL_OPTION});
	 * 
	 * @return the value representing the button that user pressed
	 * (one of {@link #YES_OPTION}, {@link #NO_OPTION}, {@link #OK_OPTION}, 
	 * {@link #CANCEL_OPTION} or CLOSED_OPTION). 
	 */
	public int askConfirmation(Object message, int optionType, int defaultOption) {
		return showOptionDialog(
		    message, 
		    optionType, 
		    JOptionPane.QUESTION_MESSAGE, 
		    null, 
		    null, 
		    Integer.valueOf(defaultOption));
	}	

	/** 
	 * Interactively ask confirmation from the user with the given message. 
	 * This method allows user to specify what kind of buttons (Yes,No or Ok,Cancel)
	 * to be used in the dialog with method's optionType-parameter. 
	 * 
	 * @param message the message to be presented to the user
	 * @param optionType one of the option types which are defined in class 
	 * {@link JOptionPane} ({@link #YES_NO_OPTION}, {@link #YES_NO_CANCEL_OPTION}
	 * or {@link #OK_CANCEL_OPTION});
	 * @param messageType type of the message to be presented with message 
	 * (one of {@link JOptionPane#ERROR_MESSAGE}, {@link JOptionPane#INFORMATION_MESSAGE}, 
	 * {@link JOptionPane#WARNING_MESSAGE}, {@link JOptionPane#QUESTION_MESSAGE}, 
	 * or {@link JOptionPane#PLAIN_MESSAGE}).
	 * 
	 * @return the value representing the button that user pressed
	 * (one of {@link #YES_OPTION}, {@link #NO_OPTION}, {@link #OK_OPTION}, 
	 * {@link #CANCEL_OPTION} or CLOSED_OPTION). 
	 */
	public int askConfirmation(
	    Object message, 
	    int optionType, 
	    int defaultOption, 
	    int messageType) {
		
		return showOptionDialog(
		    message, 
		    optionType, 
		    messageType, 
		    null, 
		    null, 
		    Integer.valueOf(defaultOption));
	}	
		
	
	/**
	 * Basic method for showing dialog
	 */
	public int showOptionDialog(
	    Object message, 
	    int optionType, 
	    int messageType, 
	    Icon icon, 
	    Object[] options, 
	    Object initialValue) {
		
		return showOptionDialog(
		    message, 
		    optionType, 
		    messageType, 
		    icon, 
		    options, 
		    initialValue, 
		    false);
	}
	
    public int showOptionDialog(
        Object message, 
        int optionType, 
        int messageType, 
        Icon icon, 
        Object[] options, 
        Object initialValue, 
        boolean invokeLater) {
        
        return showOptionDialog(
            message, 
            optionType, 
            messageType, 
            icon, 
            options, 
            initialValue, 
            invokeLater, 
            true);
    }
    
    public int showOptionDialog(
        Object message, 
        int optionType, 
        int messageType, 
        Icon icon, 
        Object[] options, 
        Object initialValue, 
        boolean invokeLater, 
        boolean closable) {
        
        return showOptionDialog(
            message, 
            optionType, 
            messageType, 
            icon, 
            options, 
            initialValue, 
            invokeLater, 
            closable, 
            null);
    }
    
    public int showOptionDialog(
        Object message,
        int optionType, 
        int messageType, 
        Icon icon, 
        Object[] options, 
        Object initialValue, 
        boolean invokeLater, 
        boolean closable, 
        Dialog[] createdDialog) {
        
        return showOptionDialog(
            message, 
            optionType, 
            messageType, 
            icon, 
            options, 
            initialValue, 
            invokeLater, 
            closable, 
            createdDialog, 
            true);
    }

    /**
     * Full form of showOptionDialog. With options == null the result is the JOptionPane option
     * constant; with options given it is the index of the chosen entry; CLOSED_OPTION otherwise.
     * Throws IllegalStateException when the parent has no Frame or Dialog ancestor.
     */
    public int showOptionDialog(
        Object message, 
        int optionType, 
        int messageType, 
        Icon icon, 
        Object[] options, 
        Object initialValue, 
        boolean invokeLater, 
        boolean closable, 
        Dialog[] createdDialog, 
        boolean modal) {
        
        // One-element arrays act as out-parameters, so convertOptions and the switch below can
        // hand back the initial value and the Yes/No buttons, and the anonymous listeners can read
        // them later.
        Object[] initialValueArray = {
            initialValue
        };
        
        AbstractButton[] yesButton = {
            null
        };
        
        AbstractButton[] noButton = {
            null
        };

        Object[] convertedOptions;
		if (options != null) {
		    convertedOptions = convertOptions(options, initialValueArray, yesButton, noButton);
		} else {
            // Without explicit options the buttons are built here from localized resources; only
            // Yes and No get mnemonics and Y/N shortcuts.
            switch (optionType) { 
            case JOptionPane.DEFAULT_OPTION:
                convertedOptions = new Object[] {
                    new FButton(Resources.get("ok")),
                };
                break;
                
            case JOptionPane.YES_NO_OPTION:
                convertedOptions = new Object[] {
                    yesButton[0] = new FButton(Resources.get("yes"), Resources.getMnemonic("yesMnemonic")),
                    noButton[0] = new FButton(Resources.get("no"), Resources.getMnemonic("noMnemonic")),
                };
                break;
                
            case JOptionPane.YES_NO_CANCEL_OPTION:
                convertedOptions = new Object[] {
                    yesButton[0] = new FButton(Resources.get("yes"), Resources.getMnemonic("yesMnemonic")),
                    noButton[0] = new FButton(Resources.get("no"), Resources.getMnemonic("noMnemonic")),
                    new FButton(Resources.get("cancel")),
                };
                break;
                
            case JOptionPane.OK_CANCEL_OPTION:
                convertedOptions = new Object[] {
                    new FButton(Resources.get("ok")),
                    new FButton(Resources.get("cancel")),
                };
                break;
                
            default:
                // An unknown option type with null options reaches convertOptions with a null
                // array.
                convertedOptions = convertOptions(options, initialValueArray, yesButton, noButton);
            }

            // An Integer initial value is read as an option constant and mapped to a button by
            // position, e.g. NO_OPTION in YES_NO_CANCEL picks convertedOptions[1].
            if (initialValue instanceof Integer) {
                switch (((Integer) initialValue).intValue()) {
                case JOptionPane.YES_OPTION:
                    initialValueArray[0] = convertedOptions[0];
                    break;
                case JOptionPane.NO_OPTION:
                    initialValueArray[0] = convertedOptions[1];
                    break;
                case JOptionPane.CANCEL_OPTION:
                    // CANCEL sits at index 1 for OK/Cancel but at index 2 for Yes/No/Cancel; for
                    // other option types the initial value stays unmapped.
                    if (optionType == JOptionPane.OK_CANCEL_OPTION) {
                        initialValueArray[0] = convertedOptions[1];
                    } else if (optionType == JOptionPane.YES_NO_CANCEL_OPTION) {
                        initialValueArray[0] = convertedOptions[2];
                    }
                }
            }

        }
        
        // Falls back to the first button, so some button always starts selected when any buttons
        // exist.
        if (initialValueArray[0] == null && convertedOptions != null && convertedOptions.length > 0) {
            initialValueArray[0] = convertedOptions[0];
        }
		    	
		// create pane
		final FOptionPane pane = new FOptionPane(
            convertMessage(message), 
            messageType,
            optionType,
            icon, 
            convertedOptions,
            initialValueArray[0]);
        
        // fix alignment for motif if needed
        fixMotifAlignment(pane);
        
		// create dialog
		Window dialorOrFrame = getDialogOrFrameFor(parentComponent);
		if (dialorOrFrame == null) {
			throw new IllegalStateException(
				"parentComponent has no Dialog or Frame ascendants");
		}

		// Modal dialogs block only their own document, not every window; modeless ones do not
		// block.
		final FDialog dialog = new FDialog(
            dialorOrFrame,
            title, 
            modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS,
            false);
        // Lets the caller get the dialog before it is shown, e.g. to dispose a modeless dialog
        // later.
        if (createdDialog != null && createdDialog.length > 0) {
            createdDialog[0] = dialog;
        }
		dialog.setContentPane(pane);
		dialog.pack();
                
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// When not closable, closing the window leaves the value unset.
				if (closable) {
					pane.setValue(Integer.valueOf(JOptionPane.CLOSED_OPTION));
				}
			}
		});
		
		dialog.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				// Focus goes to the initial button only once the dialog is actually visible.
				pane.selectInitialValue();
			}
		});

		PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Disposes the dialog once the pane gets a value; the listener removes itself so
				// it fires only once.
				if (closable 
				&& dialog.isVisible()
				&& event.getSource() == pane
				&& (event.getPropertyName().equals(JOptionPane.VALUE_PROPERTY)
				 || event.getPropertyName().equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
					dialog.dispose();
                    pane.removePropertyChangeListener(this);
				}
			}
		};
		pane.addPropertyChangeListener(propertyChangeListener);
        
        // Y and N work anywhere in the focused window, not just on the button.
        if (yesButton[0] != null) {
            pane.registerKeyboardAction(
                new ActionListener() {
                       public void actionPerformed(ActionEvent event) {
                           yesButton[0].doClick();
                       }
                }, 
                KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        if (noButton[0] != null) {
            pane.registerKeyboardAction(
                new ActionListener() {
                       public void actionPerformed(ActionEvent event) {
                           noButton[0].doClick();
                       }
                }, 
                KeyStroke.getKeyStroke(KeyEvent.VK_N, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        		
    	final Object[] optionsParam = convertedOptions;
		ActionListener actionListener = new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				// The pane value becomes the clicked button itself; the index is worked out after
				// the dialog closes.
				pane.setValue(event.getSource());
				dialog.dispose();
			}
		};
		
		// Left and Right move focus between buttons and wrap around. The do-while skips
		// non-Component entries and needs at least one Component, or it loops forever.
		KeyListener keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				int i = 0;
				int maxi = optionsParam.length;
				while (i < maxi && optionsParam[i] != event.getSource()) {
					i++;
				}
				if (i < maxi) {
					if (event.getKeyCode() == KeyEvent.VK_LEFT) {
						do {
							if (i == 0) {
								i = maxi - 1;
							} else {
								i--;
							}
						} while (!(optionsParam[i] instanceof Component));
						((Component) optionsParam[i]).requestFocus();
					} else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
						do {
							if (i == maxi - 1) {
								i = 0;
							} else {
								i++;
							}
						} while (!(optionsParam[i] instanceof Component));
						((Component) optionsParam[i]).requestFocus();
					}
				}
			}
		};
		int maxi = convertedOptions.length;
		for (int i = 0; i < maxi; i++) {
			if (convertedOptions[i] instanceof Component) {
				((Component) convertedOptions[i]).addKeyListener(keyListener);
				if (convertedOptions[i] instanceof AbstractButton) {
					((AbstractButton) convertedOptions[i]).addActionListener(actionListener);
				} else if (convertedOptions[i] instanceof Button) {
					((Button) convertedOptions[i]).addActionListener(actionListener);
				}
			}
		}
       		
		// show the dialog
        Runnable dialogShower = new Runnable() {
            public void run() {
                dialog.show();
            }
        };

        // With invokeLater the call returns at once, before any choice, so the result below is
        // CLOSED_OPTION or a fallback.
        if (invokeLater) {
		    EventQueueUtilities.invokeLater(dialogShower);
        } else if (modal) {
            EventQueueUtilities.invokeAndWait(dialogShower);
        } else {
            dialogShower.run();
        }
		
		// close event
		Object selectedValue = pane.getValue();
		if (selectedValue == null
		 || (selectedValue instanceof Integer 
		 && ((Integer) selectedValue).intValue() == CLOSED_OPTION)) {
			 // Closing without choosing maps to the safer answer: Cancel, or No for Yes/No.
			 if (options == null) {
				switch (optionType) {
				case JOptionPane.OK_CANCEL_OPTION:
				    return CANCEL_OPTION;
				case JOptionPane.YES_NO_OPTION:
				    return NO_OPTION;
				case JOptionPane.YES_NO_CANCEL_OPTION:
				    return CANCEL_OPTION;
				}
			 }
			return CLOSED_OPTION;
		}

		// if options were specified, then return appropriate integer, else return directly
		if (options == null && selectedValue instanceof Integer) {
			return ((Integer) selectedValue).intValue();
		}

		maxi = convertedOptions.length;
		for (int i = 0; i < maxi; i++) {
			// The selected value is the button object, so the result is its index in
			// convertedOptions, except that the built-in OK/Cancel Cancel button gives CANCEL_OPTION.
			if (selectedValue.equals(convertedOptions[i])) {
				return (options == null && optionType == JOptionPane.OK_CANCEL_OPTION && i == 1) ? CANCEL_OPTION : i;
			}
		}
        
		return CLOSED_OPTION;
    }

    /**
     * Components and Icons pass through unchanged; arrays are converted element by element;
     * anything else becomes a MultiLineLabel.
     */
    private Object convertMessage(Object message) {
        if (message instanceof Component 
        || message instanceof Icon) {
            return message;
        } else if (message instanceof Object[]) {
            Object[] messages = (Object[]) message;
            List<Object> newMessages = new ArrayList<Object>();
            for (Object nestedMessage : messages) {
                newMessages.add(convertMessage(nestedMessage));
            }
            return newMessages.toArray(new Object[newMessages.size()]);
        } else {
            return new MultiLineLabel(toString(message));
        }
    }

    private String toString(Object message) {
        if (message instanceof Throwable) {
            // Throwables are shown through FException's message formatting instead of their
            // toString.
            return FException.getMessage((Throwable)message, true);
        } else {
            return String.valueOf(message);
        }
    }

    private void fixMotifAlignment(JOptionPane pane) {
        // Centers the button row when the UI uses BasicOptionPaneUI's layout; other layouts are
        // left alone.
        JComponent buttonArea = UiUtils.findNamedComponent(JComponent.class,"OptionPane.buttonArea",pane);
        if (buttonArea != null 
        && buttonArea.getLayout() instanceof BasicOptionPaneUI.ButtonAreaLayout) {
        	((BasicOptionPaneUI.ButtonAreaLayout)buttonArea.getLayout()).setCentersChildren(true);
        }
    }
    
    /**
     * Wraps non-Component options in FButtons. Options matching the localized "yes" or "no" text,
     * ignoring case, get mnemonics and are stored as the Yes/No buttons for the Y/N shortcuts. An
     * initial value that is one of the options, compared by identity, is replaced by its button.
     */
    private Object[] convertOptions(
        final Object[] options, 
        Object[] initialValue, 
        AbstractButton[] yesButton,
        AbstractButton[] noButton) {
            
        final Object[] convertedOptions = new Object[options.length];
        for (int i = options.length - 1; i >= 0; i--) {
            if (options[i] instanceof Component) {
                convertedOptions[i] = options[i];
                continue;
            }
            
            String str = options[i].toString();
            
            if (str.equalsIgnoreCase(Resources.get("yes"))) {
                convertedOptions[i] = yesButton[0] = new FButton(str, Resources.getMnemonic("yesMnemonic"));
            } else if (options[i].toString().equalsIgnoreCase(Resources.get("no"))) {
                convertedOptions[i] = noButton[0] = new FButton(str, Resources.getMnemonic("noMnemonic"));
            } else {
                convertedOptions[i] = new FButton(str);
            }
            
            if (initialValue[0] == options[i]) {
                initialValue[0] = convertedOptions[i];
            }
        }  
        
        return convertedOptions;
    }
        
    protected String paramString() {
        // Adds the current value to the debug string.
        return super.paramString() + ",value=" + value;
    }
}
