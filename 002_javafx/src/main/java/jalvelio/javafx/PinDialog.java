/*
 * Shows a modal Swing dialog with a captcha image fetched from the client for the given URL and a
 * text field for the PIN. Because the dialog is modal, setVisible in the constructor blocks until
 * the dialog closes, so the caller reads the public pinfield after construction returns. Login
 * closes it and keeps the typed text. A click on the lower right of the image closes it with the
 * field cleared, and the lower left fetches a new image.
 */
package jalvelio.javafx;

import com.dalralix.api.system.IClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PinDialog extends JDialog implements ActionListener, MouseListener{
	public JTextField pinfield;
	private JButton button_login = new JButton("Login");
	private JButton button_reload = new JButton("Reload");
	private JLabel captcha_image = new JLabel();
	private IClient client;
	private String jnlpUrl;
	private String username;

	public PinDialog(	JFrame parent, 
			IClient client, 
			String jnlpUrl, 
			String username) {
	    super(parent, "PIN Dialog. Login " + username, true);
		this.client = client;
		this.jnlpUrl = jnlpUrl;
		this.username = username;
	    try {
	    	// Any exception here, such as a failed captcha fetch, is swallowed: the dialog is then
	    	// never shown, and pinfield stays null if the fetch itself threw.
	    	captcha_image.setIcon(new ImageIcon(client.getCaptchaImage(jnlpUrl)));
	    	pinfield = new JTextField();
	        // Create a message
	        JPanel messagePane = new JPanel();
	        messagePane.setLayout(new BoxLayout(messagePane, BoxLayout.Y_AXIS));
	        messagePane.add(captcha_image);
	        messagePane.add(pinfield);
	        getContentPane().add(messagePane);
	        captcha_image.addMouseListener(this);
	        // Create Login button
	        JPanel buttonPane = new JPanel();
	        buttonPane.add(button_login);
	        button_login.addActionListener(this);
	        getContentPane().add(buttonPane, BorderLayout.SOUTH);
	        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        pack();
	        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	        // Centres using the message panel's size, which is known only after pack().
	        setLocation(dim.width/2-messagePane.getSize().width/2,dim.height/2-messagePane.getSize().height/2);
	        setVisible(true);
	        
	    } catch (Exception e) {}
	}	
	
	@Override
	public void actionPerformed(ActionEvent e) {
       if (e.getSource()== button_login){
           setVisible(false);
           dispose();
          }
	}

	// Clicks on the bottom of the captcha image: left area reloads it, right area cancels the dialog
	@Override
	public void mouseClicked(MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		
		// Coordinates are relative to the captcha label; clicks above y 94, or with x from 76 to
		// 163, do nothing.
		if(y >= 94) {
			if(x <= 75) {
	        	   try {
	           	    captcha_image.setIcon(new ImageIcon(client.getCaptchaImage(jnlpUrl)));
		    	} catch (Exception e1) {}
			} else if (x >= 164) {
				// The field is cleared before closing, so the caller reads an empty PIN.
				this.pinfield.setText("");
				setVisible(false);
		        dispose();
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
