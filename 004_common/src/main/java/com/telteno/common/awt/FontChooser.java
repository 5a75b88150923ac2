/*
 * Runs a document-modal dialog in which the user picks a font family, a style and a size, each
 * from a text field over a filtered list, and sees a live sample. SamplePanel holds the font being
 * edited. Each FontList edits the sample when its field text changes, and reads it back through
 * updateFromSample when the dialog is shown or given a new target. OK copies the sample font into
 * the result only if the typed name matches a listed family and the font differs. Both OK and
 * Cancel then dispose the dialog.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public final class FontChooser extends FDialog {
  /**
   * Indexes into the styles array. They are not Font style constants.
   */
  private static final int PLAIN = 0;
  private static final int BOLD = 1;
  private static final int ITALIC = 2;
  private static final int BOLD_ITALIC = 3;

  private static final String[] styles =
    {
    Resources.get("PlainStyle"),
    Resources.get("BoldStyle"),
    Resources.get("ItalicStyle"),
    Resources.get("BoldItalicStyle")
  };

  /**
   * Must stay in ascending order, because init keeps only the leading run of entries up to
   * maxSize.
   */
  private static final int[] sizes =
    {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

  private static final String COMMON_OK = Resources.get("ok");
  private static final String COMMON_CANCEL = Resources.get("cancel");

  // COMPONENTS
  private FButton okButton, cancelButton;
  private FontNameList namesList;
  private FontStyleList stylesList;
  private FontSizeList sizesList;
  private SamplePanel samplePanel;

  // FIELDS
  private Font font;
  /**
   * Set only by OK and cleared by setTargetFont, so it reports a user change since the last target
   * was set.
   */
  private boolean fontChanged;
  /**
   * A value of zero or less means no size limit. It is used both to trim the size list and to cap
   * typed sizes.
   */
  private int maxSize = -1;

  private ActionListener buttonsListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();

      // Both buttons share this listener and are told apart by label text, because init sets each
      // action command to the button's text.
      if (COMMON_OK.equals(command)) {
        if (namesList.isFont() &&
            !samplePanel.getTargetFont().equals(font)) {
          font = samplePanel.getTargetFont();
          fontChanged = true;
        }
      }

      dispose();
    }
  };

  // PUBLIC METHODS

  public FontChooser(Window parent) {
    this(parent, Resources.get("title"));
  }

  public FontChooser(Window parent, int maxSize) {
    this(parent, Resources.get("title"), null, maxSize);
  }

  public FontChooser(Window parent, String title) {
    this(parent, title, null, -1);
  }

  public FontChooser(Window parent, Font font) {
    this(parent, Resources.get("title"), font, -1);
  }

  /**
   * All other constructors pass -1 as maxSize and null as the font when none is given. maxSize
   * must be assigned before init, which reads it to build the size list.
   */
  public FontChooser(Window parent, String title, Font font, int maxSize) {
    super(parent, title, Dialog.ModalityType.DOCUMENT_MODAL);
    this.maxSize = maxSize;

    init(font);
  }

  public void setTargetFont(Font font) {
    samplePanel.setTargetFont(font);
    this.font = font;
    // When hidden, the lists are synced later by the componentShown listener that init adds, so
    // only a visible dialog needs an immediate refresh.
    if (isVisible()) updateLists();
    fontChanged = false;
  }

  public Font getTargetFont() {
    return font;
  }

  /**
   * Returns true if the font has been changed by the user since the last
   * <code>setTargetFont()</code> invocation.
   */
  public boolean isTargetFontChanged() {
    return fontChanged;
  }

  // PRIVATE METHODS

  void updateLists() {
    // Each list selects the entry matching the sample font. The selection listener then writes the
    // field, whose document edits feed back into the sample.
    namesList.updateFromSample();
    stylesList.updateFromSample();
    sizesList.updateFromSample();
  }

  private void init(Font font) {
    setResizable(false);

    samplePanel = new SamplePanel();

    String[] familyNames =
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    okButton = new FButton(COMMON_OK);
    namesList = new FontNameList(samplePanel, familyNames, okButton);
    stylesList = new FontStyleList(samplePanel, styles);

    String[] sSizes;
    if (maxSize > 0) {

      int i;
      // Finds how many leading sizes fit the limit. For example, with maxSize 20 the loop stops at
      // 22, leaving i = 9 entries from 8 through 20.
      for (i = 0; i < sizes.length && sizes[i] <= maxSize; i ++) {
      }

      sSizes = new String[i];
      for (int k = 0; k < i; k ++) {
        sSizes[k] = String.valueOf(sizes[k]);
      }

    } else {
      sSizes = new String[sizes.length];

      int i = sizes.length;
      while (--i >= 0) {
          sSizes[i] = String.valueOf(sizes[i]);
      }
    }

    // The size list also gets maxSize so its field rejects typed values above the limit.
    sizesList = new FontSizeList(samplePanel, sSizes, maxSize);

    okButton.setActionCommand(okButton.getText());
    okButton.addActionListener(buttonsListener);
    setDefaultButton(okButton);

    cancelButton = new FButton(COMMON_CANCEL);
    cancelButton.setActionCommand(cancelButton.getText());
    cancelButton.addActionListener(buttonsListener);

    uiInit();

    pack();

    // Runs after the lists exist and the dialog is packed, and resets fontChanged.
    setTargetFont(font);

    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        updateLists();
      }
    });
  }

  private void uiInit() {
    FPanel contentPane = new FPanel(new BorderLayout());
    contentPane.setBorder(new EmptyBorder(12, 12, 11, 11));
    setContentPane(contentPane);
    FPanel choicesPanel = new FPanel();
    choicesPanel.setLayout(new BoxLayout(choicesPanel, BoxLayout.X_AXIS));
    choicesPanel.add(namesList);
    choicesPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    choicesPanel.add(stylesList);
    choicesPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    // The size list is sized to the style list's natural size before the style list is widened by
    // 10 pixels, so the two columns differ only by that spacing.
    Dimension size = stylesList.getPreferredSize();
    Dimension sizesListSize = new Dimension(size.width, size.height);
    sizesList.setPreferredSize(sizesListSize);
    sizesList.setMinimumSize(sizesListSize);
    sizesList.setMaximumSize(sizesListSize);
    size.width += 10; // add spacing
    stylesList.setPreferredSize(size);
    stylesList.setMinimumSize(size);
    stylesList.setMaximumSize(size);
    choicesPanel.add(sizesList);
    choicesPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    FPanel buttonPanel = new FPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
    // A gap the height of a list label pushes the OK button down to line up with the text fields
    // rather than the labels.
    buttonPanel.add(Box.createRigidArea(new Dimension(0, sizesList.getLabelHeight())));
    buttonPanel.add(okButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    buttonPanel.add(cancelButton);
    buttonPanel.add(Box.createVerticalGlue());
    choicesPanel.add(buttonPanel);
    contentPane.add(choicesPanel, BorderLayout.CENTER);
    contentPane.add(samplePanel, BorderLayout.SOUTH);
  }

  private static class SamplePanel extends FPanel {
    private static final String SAMPLE_STRING = Resources.get("sampleString");
    private Font curFont;

    SamplePanel() {
      super(new BorderLayout());

      FPanel samplePaintPanel =
          new FPanel() {
            // Centres the sample horizontally. The baseline sits a third of the ascent below the
            // vertical middle.
            public void paintComponent(Graphics g) {
              super.paintComponent(g);
              g.setFont(curFont);
              FontMetrics fm = g.getFontMetrics();
              g.drawString(SAMPLE_STRING, (getWidth() -
                  fm.stringWidth(SAMPLE_STRING)) / 2,
                  getHeight() / 2 + fm.getAscent() / 3);
            }
          };

      FPanel borderedPanel = new FPanel(new BorderLayout());
      borderedPanel.add(samplePaintPanel, BorderLayout.CENTER);
      borderedPanel.setBorder(
          new CompoundBorder(
          new EmptyBorder(5, 5, 5, 5),
          UIManager.getBorder("TextField.border")));

      add(new FLabel(Resources.get("samplePanelTitle")), BorderLayout.WEST);
      add(borderedPanel, BorderLayout.CENTER);
      add(Box.createRigidArea(new Dimension(0, 35)), BorderLayout.EAST);
    }

    public void setTargetFont(Font font) {
      curFont = font;
    }

    public Font getTargetFont() {
      return curFont;
    }

    /**
     * Maps a localized style label, ignoring case, to a Font style constant. It returns -1 for
     * text that matches no label, which the caller ignores.
     */
    private int getStyle(String style) {
      if (styles[BOLD].equalsIgnoreCase(style)) {
        return Font.BOLD;
      } else if (styles[ITALIC].equalsIgnoreCase(style)) {
        return Font.ITALIC;
      } else if (styles[BOLD_ITALIC].equalsIgnoreCase(style)) {
        return Font.ITALIC | Font.BOLD;
      } else if (styles[PLAIN].equalsIgnoreCase(style)) {
        return Font.PLAIN;
      } else {
        return -1;
      }
    }

    public void setSize(int size) {
      curFont = curFont.deriveFont((float) size);

      repaint();
    }

    /**
     * getSize() in setStyle yields the integer point size, so each style change adds fixSize to
     * it. fixSize grows by initialFixSize on every call, so consecutive style changes give fonts
     * with slightly different float sizes.
     */
    float initialFixSize = 0.000001f;
    float fixSize = initialFixSize;

    public void setStyle(int style) {
      // nudge the size by a growing tiny amount before applying the style
      curFont = curFont.deriveFont(curFont.getSize() + fixSize);
      fixSize=fixSize+initialFixSize;
      curFont = curFont.deriveFont(style);

      repaint();
    }

    public void setName(String name) {
      // Builds a new font from the family name while keeping the current style and integer size.
      curFont = new Font(name, curFont.getStyle(), curFont.getSize());
      repaint();
    }
  }


  /**
   * Shared layout and search for the three columns: a label, a text field and a scrolling list
   * built from the given strings. Subclasses install a document on the field that calls updateImpl
   * after edits, and define how the field value is applied to or read from the sample.
   */
  private static abstract class FontList extends FPanel {
    protected FList list;
    protected SamplePanel sample;
    protected FTextField field;
    protected FLabel label;
    protected boolean updateSample = true;
    /**
     * Starts false and is false while the selection listener writes the field, so those writes
     * skip the list search in updateImpl. Searching by typing begins only after the first list
     * selection.
     */
    private boolean updateField = false;
    protected DefaultListModel model;

    FontList(SamplePanel sample, String[] data, String labelText, char mnemonic) {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      this.sample = sample;
      int dataLength = data.length;
      model = new DefaultListModel();
      for (int i = 0; i < dataLength; i++) {
        model.addElement(data[i]);
      }
      list = new FList(model);
      list.setVisibleRowCount(6);

      field = new FTextField();
      field.setAlignmentX(Component.LEFT_ALIGNMENT);
      list.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          String s = (String) list.getSelectedValue();
          if (s != null && s.trim().length() > 0) {
            updateField = false;
            field.setText(s);
            updateField = true;
          }
        }
      });

      label = new FLabel(labelText);
      label.setAlignmentX(Component.LEFT_ALIGNMENT);
      label.setLabelFor(field);
      label.setDisplayedMnemonic(mnemonic);

      Dimension rigidArea = new Dimension(0, 2); // sets spacing between components
      add(label);
      add(Box.createRigidArea(rigidArea));
      add(field);
      add(Box.createRigidArea(rigidArea));

      FScrollPane pane = new FScrollPane(list);
      pane.setAlignmentX(Component.LEFT_ALIGNMENT);
      add(pane);
    }

    protected String getSelectedValue() {
      return field.getText();
    }

    /**
     * Scrolls to the first entry that starts with the field text, matched case-sensitively, and
     * selects it only on a whole match ignoring case. If nothing matches, the list scrolls to the
     * top and its selection is cleared. The sample is updated either way.
     */
    void updateImpl() {
      String selectedValue = getSelectedValue();
      boolean sel = false;
      if (updateField) {
        for (int i = 0; i < model.getSize(); i++) {
          String str = (String) model.get(i);
          if (str.startsWith(selectedValue)) {
            if (str.equalsIgnoreCase(selectedValue)) {
              list.setSelectedIndex(i); // this will call this updateImpl also!
            }

            int upIndex = i;
            // Shows the match plus the following visible rows, clamped to the last index. For
            // example, a match at 40 in a 50-item list with 6 visible rows scrolls to cover rows
            // 40 through 46.
            int downIndex = i + list.getVisibleRowCount();
            if (downIndex >= model.getSize()) downIndex = model.getSize() - 1;
            if (upIndex == 0) {
              list.ensureIndexIsVisible(0);
            } else {
              Rectangle cellBounds = list.getCellBounds(upIndex, downIndex);
              if (cellBounds != null) list.scrollRectToVisible(cellBounds);
            }
            sel = true;
            break;
          }
        }
        if (!sel) {
          list.ensureIndexIsVisible(0);
          list.clearSelection();
        }
      }
      updateSample();
    }

    protected abstract void updateSample();

    protected abstract void updateFromSample();
  }


  private static class FontNameList extends FontList {
    private static final char FONTS_CAN_DISPLAY_CHAR =
        Resources.getMnemonic("fontsCanDisplyChar");

    private JButton okButton;

    FontNameList(SamplePanel sample, String[] data, JButton okButton) {
      super(sample, data, Resources.get("fontNameTitle"), Resources.getMnemonic("fontNameMnemonic"));
      field.setDocument(
          new FPlainDocument() {
            public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
              super.insertString(offs, str, a);
              updateImpl();
            }

            public void remove(int offs, int len)
                throws BadLocationException {
              super.remove(offs, len);
              updateImpl();
            }
          });
      this.okButton = okButton;
    }

    /**
     * True only when the field holds a listed family name, compared ignoring case. Blank text
     * gives false.
     */
    boolean isFont() {
      String value = getSelectedValue();

      if (value == null || value.trim().length() == 0) return false;

      for (int i = 0; i < model.size(); i++) {
        String str = (String) model.elementAt(i);
        if (str.equalsIgnoreCase(value)) return true;
      }

      return false;
    }

    public void updateSample() {
      if (!isFont()) return;

      sample.setName(getSelectedValue());
      // OK is enabled only when the chosen font can display the character configured under that
      // resource key.
      okButton.setEnabled(
          sample.getTargetFont().canDisplay(FONTS_CAN_DISPLAY_CHAR));
    }

    public void updateFromSample() {
      Font font = sample.getTargetFont();
      DefaultListModel model = (DefaultListModel) list.getModel();
      String valueToSelect = font.getFamily();
      // Font.getFamily may not be among the listed family names, so the logical font name is tried
      // instead.
      if (!(model.contains(valueToSelect))) {
        valueToSelect = font.getName();
      }
      updateSample = false;
      list.setSelectedValue(valueToSelect, true);
      updateSample = true;
    }
  }


  private static class FontSizeList extends FontList {
    FontSizeList(SamplePanel sample, String[] data, final int maxSize) {
      super(sample, data, Resources.get("fontSizeTitle"), Resources.getMnemonic("fontSizeMnemonic"));
      field.setDocument(
          new FPlainDocument() {
            public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
              // Validates by parsing the current text with the insertion appended. For example,
              // "1" then "2" gives 12, which is accepted under maxSize 36. Typing "4" next gives
              // 124, which is dropped. Text that fails to parse leaves k at -1, so the insert is
              // ignored.
              if (str != null) {
                int k = -1;

                try {
                  k = IntegerUtils.parseInt(field.getText() + str);
                } catch (FNumberFormatException nfEx) {
                }

                if (k >= 0) {
                  if (maxSize > 0) {
                    if (maxSize >= k) {
                      super.insertString(offs, str, a);

                      updateImpl();
                    }
                  } else {
                    super.insertString(offs, str, a);

                    updateImpl();
                  }
                }
              }
            }

            public void remove(int offs, int len)
                throws BadLocationException {
              super.remove(offs, len);
              updateImpl();
            }
          });
    }

    // font size
    public void updateSample() {
      try {
        // Non-numeric text, such as an emptied field, leaves the sample size unchanged.
        sample.setSize(IntegerUtils.parseInt(getSelectedValue()));
      } catch (FNumberFormatException nfe) {
      }
    }

    public void updateFromSample() {
      Font font = sample.getTargetFont();
      String sSize = String.valueOf(font.getSize());
      updateSample = false;
      // A size missing from the list, for example 13, is written straight into the field with no
      // selection, so the user still sees it.
      if (!(
          ((DefaultListModel) list.getModel()).contains(sSize))) {
        list.clearSelection();
        field.setText(sSize);
      } else {
        list.setSelectedValue(sSize, true);
      }
      updateSample = true;
    }

    public int getLabelHeight() {
      return label.getPreferredSize().height;
    }
  }


  private static class FontStyleList extends FontList {
    FontStyleList(SamplePanel sample, String[] data) {
      super(sample, data, Resources.get("fontStyleTitle"), Resources.getMnemonic("fontStyleMnemonic"));
      field.setDocument(
          new FPlainDocument() {
            public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
              super.insertString(offs, str, a);
              updateImpl();
            }

            public void remove(int offs, int len)
                throws BadLocationException {
              super.remove(offs, len);
              updateImpl();
            }
          });
    }

    public void updateSample() {
      String value = getSelectedValue();

      if (value == null || value.trim().length() == 0) return;

      int style = sample.getStyle(value);
      if (style != -1) sample.setStyle(style);
    }

    /**
     * Any style other than plain, bold or italic is shown as bold italic.
     */
    public void updateFromSample() {
      Font font = sample.getTargetFont();
      updateSample = false;
      int style = font.getStyle();
      String valueToSelect;
      if (style == Font.PLAIN) {
        valueToSelect = styles[PLAIN];
      } else if (style == Font.BOLD) {
        valueToSelect = styles[BOLD];
      } else if (style == Font.ITALIC) {
        valueToSelect = styles[ITALIC];
      } else {
        valueToSelect = styles[BOLD_ITALIC];
      }
      list.setSelectedValue(valueToSelect, true);
      updateSample = true;
    }
  }
}
