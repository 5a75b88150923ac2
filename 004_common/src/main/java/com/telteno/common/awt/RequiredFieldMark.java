package com.telteno.common.awt;

import com.telteno.common.util.Resources;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

/**
 * A component that informs whether a form field is filled or empty.
 *
 * <p>For example, you probably want to show an asterisk next to form fields that the user must provide information for.</p>
 */
public class RequiredFieldMark extends FLabel {

    /**
     * Both images are loaded first so that the wrapper icons below can be sized to the larger of
     * the two.
     */
    private static final Icon REQUIRED_FIELD_EMPTY_IMAGE_ICON  = Resources.createIcon("required-field-empty.gif");
    private static final Icon REQUIRED_FIELD_FILLED_IMAGE_ICON = Resources.createIcon("required-field-filled.gif");

    /**
     * The graphic icon that represents an empty required field.
     */
    private static final Icon REQUIRED_FIELD_EMPTY_ICON  = new EmptyIcon(
        Math.max(REQUIRED_FIELD_EMPTY_IMAGE_ICON.getIconHeight(),
                 REQUIRED_FIELD_FILLED_IMAGE_ICON.getIconHeight()),
        Math.max(REQUIRED_FIELD_EMPTY_IMAGE_ICON.getIconWidth(),
                 REQUIRED_FIELD_FILLED_IMAGE_ICON.getIconWidth()),
        REQUIRED_FIELD_EMPTY_IMAGE_ICON
    );

    /**
     * The graphic icon that represents a filled required field.
     */
    private static final Icon REQUIRED_FIELD_FILLED_ICON = new EmptyIcon(
        REQUIRED_FIELD_EMPTY_ICON.getIconHeight(),
        REQUIRED_FIELD_EMPTY_ICON.getIconWidth(),
        REQUIRED_FIELD_FILLED_IMAGE_ICON
    );

    /**
     * The disabled icon has the same size as the other two, so switching to it never changes the
     * label's size and never shifts the layout.
     */
    private static final Icon DISABLED_ICON = new EmptyIcon(
        REQUIRED_FIELD_EMPTY_ICON.getIconHeight(),
        REQUIRED_FIELD_EMPTY_ICON.getIconWidth());

    /**
     * A disabled field always shows the blank icon, whatever its fill state; the enabled check
     * must come before isFilled.
     */
    private static Icon getIcon(RequiredField field) {
        if ( !field.isEnabled() ) return DISABLED_ICON;
        return field.isFilled() ? REQUIRED_FIELD_FILLED_ICON : REQUIRED_FIELD_EMPTY_ICON;
    }

    /**
     * A disabled field gets no tooltip; the null return clears any text that was set earlier.
     */
    private static String getToolTip(RequiredField field) {
        if ( field.isEnabled() ) {
            return Resources.get( field.isFilled() ? "toolTip.filled" : "toolTip.empty");
        }
        return null;
    }

    /**
     * Constructs a required field mark for the <code>textComponent</code>.
     *
     * @param textComponent Component that the mark represents.
     */
    public RequiredFieldMark(JTextComponent textComponent) {
        this(textComponent, null);
    }

    /**
     * Constructs a required field mark named <code>fieldName</code> for the <code>textComponent</code>.
     *
     * @param textComponent Component to attach the field to.
     * @param fieldName     Name of the mark.
     */
    public RequiredFieldMark(JTextComponent textComponent, String fieldName) {
        this( new JTextComponentField(textComponent), fieldName );
    }

    /**
     * Constructs a required field mark for the <code>comboBox</code>.
     *
     * @param comboBox     Component that the mark represents.
     */
    public RequiredFieldMark(JComboBox comboBox) {
        this(comboBox, null);
    }

    /**
     * Constructs a required field mark named <code>fieldName</code> for the <code>comboBox</code>.
     *
     * @param comboBox     Component to attach the field to.
     * @param fieldName    Name of the mark.
     */
    public RequiredFieldMark(JComboBox comboBox, String fieldName) {
        this( new JComboBoxField(comboBox), fieldName );
    }

    /**
     * Constructs a required field mark for a <code>field</code>.
     *
     * @param field Component that the mark represents.
     */
    public RequiredFieldMark(RequiredField field) {
        this(field, null);
    }

    /**
     * Constructs a required field mark named <code>fieldName</code> for a <code>field</code>.
     *
     * @param field     The field to attach the mark to.
     * @param fieldName Name of the mark.
     */
    public RequiredFieldMark(RequiredField field, String fieldName) {
        // The icon and tooltip are computed from the field before the listener is attached, so the
        // mark is correct even if no change event ever fires.
        super( getIcon(field) );
        setName(fieldName);
        setToolTipText( getToolTip(field) );
        // The field is stored before the listener is registered because the listener reads it
        // through this reference.
        this.field = field;
        field.addChangeListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent event_) {
                    // Icon and tooltip are both refreshed on every change event, covering fill
                    // changes and enable/disable changes alike.
                    setIcon( getIcon(RequiredFieldMark.this.field) );
                    setToolTipText( getToolTip(RequiredFieldMark.this.field) );
                }
            }
        );
    }

    /**
     * This delegates to the field on every call, so the value is always current and never cached.
     */
    public boolean isFilled() {
        return field.isFilled();
    }

    private RequiredField field;

    /**
     * The provider of state about a required form field.
     */
    public static interface RequiredField {

        /**
         * Returns <code>true</code> iff the required field contains user provided data, <code>false</code> otherwise.
         */
        boolean isFilled();

        /**
         * Returns <code>true</code> if the field is enabled.
         */
        boolean isEnabled();

        /**
         * Adds a listener that knows how to react to changes regarding the contents of its field.
         */
        void addChangeListener(ChangeListener listener);

        /**
         * Removes a listener that knows how to react to changes regarding the contents of its field.
         */
        void removeChangeListener(ChangeListener listener);

    }

    /**
     * Returns the field this mark presents state of.
     */
    public RequiredField getField() {
        return field;
    }

    /**
     * A base class for {@link RequiredField} implementations.
     */
    public abstract static class AbstractRequiredField implements RequiredField {

        /**
         * Returns <code>true</code> always.
         */
        public boolean isEnabled() {
            // Fields with no backing component count as enabled unless a subclass overrides this.
            return true;
        }

        public void addChangeListener(ChangeListener l) {
            // The copy-on-write list lets a listener add or remove listeners during
            // fireChangeEvent without a ConcurrentModificationException. A listener added twice is
            // notified twice.
            listeners.add(l);
        }

        public void removeChangeListener(ChangeListener l) {
            listeners.remove(l);
        }

        /**
         * The list of listeners.
         */
        private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

        /**
         * Notifies the listeners of that the state of the field has changed.
         */
        public void fireChangeEvent() {
            // One event object is shared by all listeners, and its source is this field, not the
            // component.
            final ChangeEvent event = new ChangeEvent(this);
            for ( ChangeListener l : listeners ) {
                l.stateChanged(event);
            }
        }

    }

    /**
     * An abstract base class for required fields that read data from associated form components.
     */
    public abstract static class AbstractRequiredJComponentField<C extends JComponent> extends AbstractRequiredField {

        /**
         * Constructs field with an associated {@link JComponent}.
         */
        protected AbstractRequiredJComponentField(C component) {
            this.component = component;
            // Only the "enabled" property is observed, so toggling the component fires a change
            // event and the mark can switch to or from the disabled icon.
            this.component.addPropertyChangeListener(
                "enabled",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent event_) {
                        fireChangeEvent();
                    }
                }
            );
        }

        public boolean isEnabled() {
            return component.isEnabled();
        }

        /**
         * The component being read.
         */
        protected final C component;

    }

    /**
     * A required field view of a {@link JComboBox} component.
     */
    public static class JComboBoxField extends AbstractRequiredJComponentField<JComboBox> {

        public JComboBoxField(JComboBox component) {
            super( component );
            // Selection changes fire item events, which for a combo box can mean a deselect
            // followed by a select, so listeners may be notified more than once per change.
            component.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent event_) {
                        fireChangeEvent();
                    }
                }
            );
        }

        public boolean isFilled() {
            // Filled means any item is selected, including an item that displays as an empty
            // string.
            return component.getSelectedItem() != null;
        }

    }

    /**
     * A required field view of a {@link JTextComponent} component.
     */
    public static class JTextComponentField extends AbstractRequiredJComponentField<JTextComponent> {

        public JTextComponentField(JTextComponent component) {
            super( component );
            // The listener is attached to the document present at construction. If setDocument
            // later replaces it, the new document is not observed.
            component.getDocument().addDocumentListener(
                new DocumentAdapter() {
                    protected void documentChanged(DocumentEvent event) {
                        fireChangeEvent();
                    }
                }
            );
        }

        public boolean isFilled() {
            // Any character, including whitespace, counts as filled; for example, a document of
            // length 1 holding " " is filled.
            return component.getDocument().getLength()>0;
        }

    }

}
