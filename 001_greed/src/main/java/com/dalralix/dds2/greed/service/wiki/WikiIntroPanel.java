/*
 * Shows a hidden panel that holds one intro label, with release or launch text for a version on
 * this platform. `adjustPanel` stores the version and the upgrade flag, creates the label on first
 * use, and shows or hides the panel. The theme and zoom callbacks rebuild the label text from the
 * stored values using the current font size and colors, so the text follows appearance changes
 * without `adjustPanel` being called again.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.UIManager;

public class WikiIntroPanel extends TransparentPanel implements IAppearanceThemeObservable {

	private static final long serialVersionUID = 3153767556557691890L;

	/** Row which appears only on what's new update */
	private CommonLabel introLabel;

	/**
	 * Kept from the last `adjustPanel` call so that theme and zoom callbacks can rebuild identical
	 * text.
	 */
	private String version;
	private boolean upgrade;
	private String platformName;

	/**
	 * The panel starts hidden and stays hidden until `adjustPanel` is called with `intro` true.
	 */
	public WikiIntroPanel() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setBorder(BorderFactory.createEmptyBorder(15, 40, 10, 10));
		platformName = GuiUtilsAndConstants.getPlatformName(false);
		setVisible(false);
	}

	@Override
	public void applyNewTheme() {
		decorateIntroLabel();
	}

	@Override
	public void applyZoomMode() {
		decorateIntroLabel();
	}

	/**
	 * Shows the intro row (release and platform info) when {@code intro} is set, otherwise hides the panel
	 */
	public void adjustPanel(String version, boolean intro, boolean upgrade) {
		this.version = version;
		this.upgrade = upgrade;

		if (intro) {
			// The label is created and added only once, so repeated calls reuse it instead of
			// stacking new rows.
			if (introLabel == null) {
				introLabel = new CommonLabel();
				add(introLabel);
			}

			decorateIntroLabel();
			setVisible(true);
		} else {
			setVisible(false);
		}
	}

	private void decorateIntroLabel() {
		// Theme or zoom callbacks that arrive before any intro is shown have no label to update
		// and do nothing.
		if (introLabel != null) {
			Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonLabel.font");
			String fontName = UIManager.getString("FontName.CJKV");
			Color fgColor = UIManager.getColor("CommonLabel.defaultForeground");
			Color highlightColor = UIManager.getColor("CommonLabel.hyperlinkForeground");

			// Sizes are offsets from the theme font, so a 12 pt base gives "18" for body text and
			// "20" for highlighted text.
			String fontSize = String.valueOf(font.getSize() + 6);
			String highlightFontSize = String.valueOf(font.getSize() + 8);
			// The mask drops the alpha byte, so opaque 0xFF336699 becomes "336699", and 0x0000FF
			// gives "0000ff".
			String fgColorHex = String.format("%06x", fgColor.getRGB() & 0xffffff);
			String highlightColorHex = String.format("%06x", highlightColor.getRGB() & 0xffffff);

			String introLabelText = null;

			// The two message keys take different argument lists: the released variant passes
			// version before platform and adds client mode, while the launched variant passes
			// platform then version, so the order must match each localized template.
			if (upgrade) {
				introLabelText = LocalizationManager.getTextWithArgumentKeys("whats.new.intro.released", new Object[] {fontSize, fgColorHex, fontName, highlightFontSize, highlightColorHex, version, platformName, GreedContext.CLIENT_MODE });
			} else {
				introLabelText = LocalizationManager.getTextWithArgumentKeys("whats.new.intro.launched", new Object[] {fontSize, fgColorHex, fontName, highlightFontSize, highlightColorHex, platformName, version });
			}

			introLabel.setText(introLabelText);
		}
	}


}
