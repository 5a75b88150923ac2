/*
 * Shows a bordered label that names the current font and size in that font's face, next to a
 * button that opens a FontChooser. The chooser is created on first click, parented to the window
 * that then contains the component, and reused afterwards. The label keeps the point size of the
 * font last passed to setFont, so only face and style change in the sample while the text reports
 * the chosen size.
 */
package com.telteno.common.awt;

import com.telteno.common.util.Resources;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class FontPicker {
  private final FPanel container = new FPanel(new BorderLayout(8, 0));
  private final FLabel sampleLabel = new FLabel();
  private final FButton changeButton = new FButton(Resources.get("font"), Resources.getMnemonic("fontMnemonic"));
  private FontChooser fontChooser = null;
  private int maxSize = 36;
  Font targetFont = null;
  /**
   * The size from the most recent setFont, used when rendering the label after a chooser pick.
   */
  float constantSize;
  private boolean fontChanged;

  static {
    UiUtils.installUiPatches();
  }

  //CONSTRUCTORS

  public FontPicker() {
    uiInit();
    addListeners();
    setFont(UIManager.getFont("Label.font"));
  }

  public FontPicker(int maxSize) {
    this.maxSize = maxSize;

    uiInit();
    addListeners();
    setFont(UIManager.getFont("Label.font"));
  }

  public FontPicker(Font targetFont, int maxSize) {
    this.maxSize = maxSize;

    uiInit();
    addListeners();
    setFont(targetFont);
  }

  //PUBLIC METHODS

  public void setFont(Font targetFont) {
    this.targetFont = targetFont;
    constantSize = targetFont.getSize();
    sampleLabel.setFont(targetFont);
    setFontNameText(targetFont.getName(), targetFont.getSize());
    fontChanged = false;
  }

  public void setFont(String fontName, int fontStyle, int fontSize) {
    // A new Font is built only when name, style or size differs, so repeating the same values
    // keeps fontChanged as it was.
    if (targetFont == null ||
        !targetFont.getName().equals(fontName) ||
        targetFont.getStyle() != fontStyle ||
        targetFont.getSize() != fontSize) {
      targetFont = new Font(fontName, fontStyle, fontSize);
      setFont(targetFont);
    }
  }

  public Font getTargetFont() {
    return targetFont;
  }

  public String getTargetFontName() {
    return targetFont.getName();
  }

  public int getTargetFontStyle() {
    return targetFont.getStyle();
  }

  public int getTargetFontSize() {
    return targetFont.getSize();
  }

  public boolean isTargetFontChanged() {
    return fontChanged;
  }

  public JComponent getComponent() {
    return container;
  }

  // PRIVATE METHODS

  private void setFontNameText(String fontName, int size) {
    sampleLabel.setText(' ' + Resources.get("fontWithSize", String.valueOf(size), fontName));
  }

  private void ensureInitiatedChooser() {
    if (fontChooser == null) {
      fontChooser =
          new FontChooser(SwingUtilities.getWindowAncestor(container), maxSize);
    }
  }

  private void uiInit() {
    changeButton.setFixedSize(false);

    sampleLabel.setBorder(UIManager.getBorder("TextField.border"));
    sampleLabel.setHorizontalAlignment(FLabel.CENTER);
    sampleLabel.setVerticalAlignment(FLabel.CENTER);

    container.add(sampleLabel, BorderLayout.CENTER);
    container.add(changeButton, BorderLayout.EAST);
  }

  private void addListeners() {
    changeButton.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            ensureInitiatedChooser();
            fontChooser.setTargetFont(targetFont);
            // The chooser is modal, so show() blocks until it is disposed and the check below sees
            // the user's result.
            fontChooser.show();

            if (fontChooser.isTargetFontChanged()) {
              Font newTargetFont = fontChooser.getTargetFont();
              // The label uses the chosen face at the fixed label size, while its text reports the
              // chosen font's own size.
              Font sampleFont = newTargetFont.deriveFont(constantSize);
              sampleLabel.setFont(sampleFont);
              setFontNameText(sampleFont.getName(), newTargetFont.getSize());
              targetFont = newTargetFont;
              fontChanged = true;
            }
          }
        });
  }
}
