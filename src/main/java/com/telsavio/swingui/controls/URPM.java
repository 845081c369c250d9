/*
 * Panel placing an integer spinner and a suffix label side by side, forwarding listeners, value
 * and background colour to the spinner or its editor's text field.
 */
package com.telsavio.swingui.controls;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

public class URPM extends JPanel {

    private UIntegerField _rpmField;
    private JLabel _suffixLabel;

    public URPM(int min, int max) {
        super();
        _rpmField = new UIntegerField(min, max);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(_rpmField);
        // Shows "00" until setSuffixLabel replaces it.
        _suffixLabel = new JLabel("00");
        add(_suffixLabel);

    }

    public void addChangeListener(ChangeListener listener){
        _rpmField.addChangeListener(listener);
    }

    public void addActionListener(ActionListener listener) {
        // Action events fire when Enter is pressed in the spinner's text field.
        getEditorTextField().addActionListener(listener);
    }

    public int getInt(){
        return _rpmField.getInt();
    }

    public void setValue(Object value){
        // SpinnerNumberModel rejects null or a non-Number value with IllegalArgumentException.
        _rpmField.setValue(value);
    }

    public void setSuffixLabel(String label){
        if (label==null) {
            label= "";
        }
        _suffixLabel.setText(label);
    }

    public void setFieldBackground(Color color) {
        getEditorTextField().setBackground(color);
    }

    private JTextField getEditorTextField(){
        // The cast assumes the spinner keeps a DefaultEditor; any other editor type throws
        // ClassCastException.
        return ((JSpinner.DefaultEditor)_rpmField.getEditor()).getTextField();
    }
}
