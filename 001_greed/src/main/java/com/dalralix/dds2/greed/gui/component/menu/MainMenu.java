package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.popup.CommonMenuBarUI;

import javax.swing.JMenu;
import javax.swing.plaf.ComponentUI;

/**
 * Main menu bar. It presents CommonMenuBarUI only.
 * All platform menu are created  by extending this class.
 * 
 */
public class MainMenu extends BaseMainMenu implements IAppearanceThemeObservable{
    
	private static final long serialVersionUID = 4249180561321376781L;

	/**
	 * Status components to exclude from menu on menu adding 
	 */
	private BaseTopStatusComponents statusComponents;
	
	/** constructor */
    public MainMenu() {
    	super();
        decorateFonts();
    }
    
    @Override
    public void applyNewTheme() {
    	// A theme change reinstalls the CommonMenuBarUI delegate.
    	updateUI();
    }
    
    @Override
    public void applyZoomMode() {
    	// A zoom change reloads the menu font from the theme.
    	decorateFonts();
    }
    
    /** set up CommonMenuBarUI */
    public void updateUI() {
        setUI((ComponentUI) CommonMenuBarUI.createUI(this));
    }
    
    private void decorateFonts() {
        setFont(UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonMenu.font"));
    }

    /**
     * Add menu to menubar
     * @param menu - to add to menubar
     * @return - menu added to menubar
     */
	@Override
	public JMenu addCustomMenu(JMenu menu) {
    	// Status components are taken out and put back so the new menu lands before them.
    	// setStatusComponents must be called before this.
    	statusComponents.removeComponents();
    	add(menu);
    	statusComponents.addComponents();
		return menu;
	}

    @Override
    public void setStatusComponents(BaseTopStatusComponents statusComponents) {
        this.statusComponents = statusComponents;
    }
}
