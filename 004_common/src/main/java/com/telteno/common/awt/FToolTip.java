package com.telteno.common.awt;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.text.BreakIterator;
import java.util.StringTokenizer;

import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicHTML;

public class FToolTip extends JToolTip
{

	static final float DEFAULT_WIDTH_PROPORTION = 0.66f; // Assume this as default width proportion of the tool tip maximum width
	/**
	 * Static and shared: every new tooltip resets it from the current screen width.
	 */
	static int maxToolTipWidth = 0;

	static {
		UiUtils.installUiPatches();
	}

	private FontMetrics fm = null;
	private Font font = null;
	private BreakIterator lb = null;
	private boolean enableWrap = true;


	/**
	 * Creates a new instance of the <code>FToolTip</code> class, and
	 * enables the wrap property by default
	 */
	public FToolTip()
	{
		this(true);
	}


	/**
	 * Creates a new instance of the <code>FToolTip</code> class and
	 * sets the wrap property
	 *
	 * @param enableWrap
	 *            a flag, which states if <code>FToolTip</code> should
	 *            automatically wrap text
	 */
	public FToolTip(boolean enableWrap)
	{
		super();

		this.enableWrap = enableWrap;

		// Calculate maximum toolitp possible width
		maxToolTipWidth =
				(int) (Toolkit.getDefaultToolkit()
						.getScreenSize().width * DEFAULT_WIDTH_PROPORTION);
		font = UIManager.getFont("Table.font");
		// Widths are measured in the "Table.font" metrics, and the same font is named in the HTML,
		// so the measurement matches what is shown.
		fm = getFontMetrics(font);
	}


	/**
	 * Sets the tipText property for this <code>FToolTip</code>,
	 * and calculates its width.
	 * <p />
	 * Performs sophisticated word-wrapping for long tool tip messages,
	 * and keeps newline escape sequences on their positions in the tool tip.
	 *
	 * @param text
	 *            the tool tip text to display
	 */
	public void setTipText(String text)
	{
		String formattedToolTipText = text;
		// Text goes through the HTML path if it has a newline, even with wrapping off, or if
		// wrapping is on and it is wider than the limit.
		if(text != null
				&& (enableWrap && fm.stringWidth(text) > maxToolTipWidth || text
						.indexOf('\n') != -1)) { // Tooltip is too long or explicitly
												// broken with newlines
			// Make the tool tip HTML to get wrapping
			StringBuilder htmlToolTip = new StringBuilder("<html><code>");
			htmlToolTip.append("<font face=\"");
			htmlToolTip.append(font.getFontName());
			htmlToolTip.append("\"><font size=-2");
			htmlToolTip.append(">");
			if(lb == null) {
				lb = BreakIterator.getLineInstance();
			}
			// Returning the delimiters lets each "\n" arrive as its own token, so blank lines can
			// be kept.
			StringTokenizer lineTokenizer = new StringTokenizer(text, "\n", true);
			boolean isPreviousLineBreaker = true;
			while(lineTokenizer.hasMoreTokens()) {
				String breakedString = lineTokenizer.nextToken();
				if(breakedString.startsWith("\n")) {
					// keep explicit line breaks
					// a line break right after text adds nothing, since text lines already end with a break;
					// consecutive line breaks (or a leading one) produce empty lines
					if(isPreviousLineBreaker) {
						htmlToolTip.append("<p>");
					}
					isPreviousLineBreaker = true;
				} else {
					isPreviousLineBreaker = false;
					// A line that already fits is appended whole, followed by a paragraph break.
					if(enableWrap == false || fm.stringWidth(breakedString) <= maxToolTipWidth) {
						htmlToolTip.append(breakedString);
						htmlToolTip.append("<p>");
						continue;
					}
					lb.setText(breakedString);
					int prevItemIndex = lb.following(0);
					int lastIndex = 0;
					int nextItemIndex = 0;
					while((nextItemIndex = lb.next()) != BreakIterator.DONE) {
						// When adding the next break segment would go over the limit, the text up
						// to the previous break is written as one line. A single word wider than
						// the limit still ends up on a line alone.
						if(fm.stringWidth(breakedString.substring(lastIndex, nextItemIndex)
								.trim()) > maxToolTipWidth) {
							htmlToolTip.append(breakedString.substring(lastIndex, prevItemIndex).trim());
							htmlToolTip.append("<p>");
							lastIndex = prevItemIndex;
						}
						prevItemIndex = nextItemIndex;
					}
					if(breakedString.substring(lastIndex).trim().length() > 0) {
						htmlToolTip.append(breakedString.substring(lastIndex).trim());
						htmlToolTip.append("<p>");
					}
				}
			}
			// remove remaining <p> from end
			if(htmlToolTip.length() > 3) {
				// Deletes the last three characters, meant to be the trailing "<p>".
				htmlToolTip = htmlToolTip.delete(htmlToolTip.length() - 3, htmlToolTip.length());
			}
			htmlToolTip.append("</font></font>");
			htmlToolTip.append("</code>");
			formattedToolTipText = htmlToolTip.toString();
		}
		super.setTipText(formattedToolTipText);
	}


	/**
	 * Retrieve the <code>String</code> representation of this tool tip text
	 *
	 * @return a <code>String</code> containing the <b>HTML</b>
	 *         interpretable tool tip data
	 */
	public String getTipText()
	{
		// Refreshes the cached HTML view so that the size reflects the current text.
		BasicHTML.updateRenderer(this, super.getTipText());
		return super.getTipText();
	}

}
