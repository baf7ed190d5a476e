// Stand-in for the UI library's HTML kit with components: an <object classid="..."> tag becomes a component of that class (no-argument constructor) showing its "text" attribute; a button also gets the "action" attribute as its command and the given listener.
package com.dalralix.ui.components.editorpane.editorkit;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ObjectView;

public class ComponentEditorKit extends HTMLEditorKit {

    private static final long serialVersionUID = 1L;

    private final ActionListener actionListener;

    public ComponentEditorKit(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public ViewFactory getViewFactory() {
        return new HTMLFactory() {
            @Override
            public View create(Element element) {
                if (element.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.OBJECT) {
                    return new ComponentObjectView(element);
                }
                return super.create(element);
            }
        };
    }

    private final class ComponentObjectView extends ObjectView {

        ComponentObjectView(Element element) {
            super(element);
        }

        @Override
        protected Component createComponent() {
            AttributeSet attributes = getElement().getAttributes();
            String classId = (String) attributes.getAttribute(HTML.Attribute.CLASSID);
            Component component;
            try {
                component = (Component) Class.forName(classId, true, ComponentEditorKit.class.getClassLoader()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException | NullPointerException e) {
                return super.createComponent();
            }
            Object text = attributes.getAttribute(HTML.Attribute.TEXT);
            if (component instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) component;
                button.setText(text == null ? null : text.toString());
                Object action = attributes.getAttribute(HTML.Attribute.ACTION);
                button.setActionCommand(action == null ? null : action.toString());
                if (actionListener != null) {
                    button.addActionListener(actionListener);
                }
            } else if (component instanceof JLabel) {
                ((JLabel) component).setText(text == null ? null : text.toString());
            }
            return component;
        }
    }
}
