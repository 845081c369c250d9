/*
 * Spinner of whole numbers between the given bounds, stepping by 1 and starting at 0; getInt
 * returns the current value as an int.
 */
package com.telsavio.swingui.controls;

import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class UIntegerField extends JSpinner {
    private int _maxLength;

    public UIntegerField(int min, int max) {
        // SpinnerNumberModel throws IllegalArgumentException unless min <= 0 <= max.
        setModel(new SpinnerNumberModel(0, min, max, 1));
    }

    public int getInt() {
        // The cast holds because this model stores Integer values.
        return (Integer)getValue();
    }

    /**
     * Capping at the preferred size keeps box layouts from stretching the spinner.
     */
    public Dimension getMaximumSize(){
        return super.getPreferredSize();
    }

    protected Document createDefaultModel() {
        return new IntegerDocument();
    }

    class IntegerDocument extends PlainDocument {

        public void insertString(int offset, String str, AttributeSet attr)
                throws BadLocationException {
            if (str == null) {
                return;
            }
            if (getLength()+str.length() > _maxLength) {
                return;
            }
            // only accept input that keeps the whole text a valid integer
            String text = getText(0, getLength())+str;
            try{
                Integer.parseInt(text);
                super.insertString(offset, str, attr);
            }catch (NumberFormatException e) {
            }
        }
    }
}
