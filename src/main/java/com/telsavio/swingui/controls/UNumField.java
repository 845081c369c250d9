/*
 * Right-aligned text field holding a decimal number. setValue writes a value, rounded to an
 * optional scale, and getValue parses the text back, treating blank or unparsable text as zero.
 * Focus handling selects all text on entry; when a scale is set, it reformats the text on exit.
 */
package com.telsavio.swingui.controls;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JTextField;

import org.jdesktop.swingx.JXTextField;

public class UNumField  extends JXTextField {

    private Integer scale;

    public UNumField(){
        super();
        setColumns(15);
        setHorizontalAlignment(JTextField.RIGHT);
        addFocusListener(new FocusUpdater());
    }

    public void setValue(BigDecimal value){
        if (value!=null) {
            String s = null;
            if (scale!=null) {
                // HALF_DOWN with scale 2: 1.005 becomes 1.00 and 1.006 becomes 1.01.
                s = value.setScale(scale,RoundingMode.HALF_DOWN).toString();
            }else{
                s = value.toString();
            }
            setText(s);
        }else{
            setText("");
        }
    }

    /**
     * Null leaves the text unchanged, unlike the BigDecimal overload, which clears it.
     */
    public void setValue(Integer value){
        if (value!=null){
            setText(value.toString());
        }
    }

    public BigDecimal getValue() {
        String text = getText();
        BigDecimal returnValue=null;
        if (text != null && text.trim().length()!=0) {
            try{
                returnValue = new BigDecimal(text);
            }catch (NumberFormatException e){
                // Unparsable text reads as zero, so callers cannot tell "abc" from "0".
                returnValue = BigDecimal.ZERO;
            }
        }else{
            returnValue = BigDecimal.ZERO;
        }
        return returnValue;
    }

    public Integer getIntValue() {
        Integer returnValue = new Integer(0);
        String text = getText();
        if (text!=null && text.trim().length()>0) {
           try{
               // parseInt does not trim, so text with surrounding spaces, or a decimal such as
               // 1.5, yields 0.
               returnValue = Integer.parseInt(text);
            }catch (NumberFormatException e){
                returnValue = new Integer(0);
            }
        }
        return returnValue;
    }
    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }
    
    private void formatValue(){
        if (scale!=null) {
            // Round trip through getValue: with scale 2, "abc" becomes "0.00" and "3.14159"
            // becomes "3.14".
            setValue(getValue());
        }
    }

    private class FocusUpdater extends FocusAdapter{
        public void focusGained(FocusEvent e){
            selectAll();
        }
        public void focusLost(FocusEvent e){
            formatValue();
        }
    }
}
