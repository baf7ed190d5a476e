/*
 * Shows a validation dialog that asks whether to go ahead despite an error. A localized title and
 * optional header text sit on top, the error text in a bordered middle box, and a question with
 * yes and no buttons at the bottom. Every constructor leads to the four-argument one, which stores
 * the texts, parent and OK action and then calls init. init builds the three panels in order, sets
 * modality and placement, and shows the dialog. Both buttons dispose it, and only the yes button
 * also runs the supplied action.
 */
package com.dalralix.dds2.greed.gui.component.orders.validation;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.CommonRoundedBorder;
import com.dalralix.ui.l10n.components.JLocalizableButton;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class ErrorMessageDialog extends CommonDialog{

	private static final long serialVersionUID = 1L;		
	/** Parent component */
	private final Component parentComponent;		
	private String errorMsg;
	private String headerMessage;
	
	/**
	 * Both buttons are built with one label key and relabelled in addControlPanel; they are
	 * created as field initializers, so they exist before the constructor calls init.
	 */
	private JLocalizableButton bOK = new CommonButton("button.validation.submit.orders", CommonButton.ButtonType.GREEN);
	private JLocalizableButton bCancel = new CommonButton("button.validation.cancel", CommonButton.ButtonType.RED);
	private ActionListener okActionListener;
	
	/**
	 * Uses the key as the message text and passes no header and no OK action, so the header panel
	 * shows only the title.
	 */
	public ErrorMessageDialog(Component parentComponent, String errorMessageKey){
		this(parentComponent, errorMessageKey, null, null);
	}
	
	/**
	 * Takes the parent from the client GUI object stored in GreedContext, cast to Component.
	 */
	public ErrorMessageDialog(String errorMessage, String headerMessage, ActionListener action){
		this((Component)GreedContext.get(GreedContext.CLIENT_GUI), errorMessage, headerMessage, action);
	}
			
	public ErrorMessageDialog(Component parentComponent, String errorMessage, String headerMessage, ActionListener action) {
		// The dialog has no owner window and starts non-modal; init decides modality before it is
		// shown.
		super((Window)null, false);
		this.parentComponent = parentComponent;
		this.errorMsg = errorMessage;
		this.headerMessage = headerMessage;
		this.okActionListener = action;
		init();
	}

	/**
	 * The constructor has already shown the dialog; this shows it again and always returns true.
	 */
	public boolean showz() {
		setVisible(true);
		return true;
	}

	private void build() {
		addHeaderPanel();
		addMessagePanel();
		addControlPanel();
	}

	
	private void init() {
		setLayout(new BorderLayout());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		build();
		 // Modality must be set before setVisible below, because setVisible(true) on a modal
		 // dialog blocks until the dialog closes. Outside contest mode, the constructor therefore
		 // returns only after a button or the close box is used.
		 if(!GreedContext.isContest()){
			 setModal(true);
		 }
		setAlwaysOnTop(true);
		setResizable(false);
		setLocationRelativeTo(parentComponent);
		pack();
		setTitle("dialog.validation");
		setVisible(true);
        
	}

	private void addHeaderPanel() {				
		JLocalizableLabel titleMess = new JLocalizableLabel();
		titleMess.setText("validation.short.message");
		titleMess.setHorizontalAlignment(JLabel.CENTER);
		titleMess.setVerticalAlignment(JLabel.CENTER);
		
		JComponent header = new TransparentPanel();
		header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));
		header.add(titleMess);
		
		header.add(Box.createVerticalStrut(10));
		
		// The header text line is added only when a header was given.
		if(headerMessage != null) {
  		    CommonLabel mess = new CommonLabel();
  		    mess.setText(headerMessage);
  		    mess.setHorizontalAlignment(JLabel.CENTER);
  		    mess.setVerticalAlignment(JLabel.CENTER);
  		    header.add(mess);
		}
		
		header.setBorder(new CommonRoundedBorder());
		add(header, BorderLayout.NORTH);
	}
	
	private void addMessagePanel(){		
		Box messagesPanel = Box.createVerticalBox();
		messagesPanel.setBorder(new CommonRoundedBorder("border.details"));
		messagesPanel.add(Box.createVerticalStrut(10));
		messagesPanel.add(new CommonLabel(errorMsg));
		add(messagesPanel, BorderLayout.CENTER);		
	}
	
	private void addControlPanel(){
		Box questionPanel = Box.createVerticalBox();
        questionPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        JLocalizableLabel temp = new JLocalizableLabel("validation.question");
        temp.setAlignmentX(.5f);
        questionPanel.add(temp);
        questionPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        JComponent remoteControl = new TransparentPanel();
        GridLayout gl = new GridLayout(1,2);
        gl.setHgap(5);
        remoteControl.setLayout(gl);
        remoteControl.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));
        
        bOK.setMnemonic('S');
        bOK.setText("button.validation.yes");
        bCancel.setMnemonic('C');
        bCancel.setText("button.validation.no");
        
        ButtonGroup g = new ButtonGroup();
        g.add(bOK);
        g.add(bCancel);
        
        remoteControl.add(bOK);
        remoteControl.add(bCancel);
        // The supplied action and the close listener are both registered on the yes button, so one
        // click runs both.
        bOK.addActionListener(okActionListener);
        bOK.addActionListener(closeDialogAction);
        bCancel.addActionListener(closeDialogAction);
        
        questionPanel.add(remoteControl);
        
        add(new TransparentPanel(new BorderLayout(25, 10)) {
            {
                add(questionPanel, BorderLayout.CENTER);
            }
        }, BorderLayout.SOUTH);
	}
    
	/**
	 * This is a field initializer, so it is set before the constructor body calls init and
	 * addControlPanel registers it.
	 */
	private ActionListener closeDialogAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}		 
	};
	
}
