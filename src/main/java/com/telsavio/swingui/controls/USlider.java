/*
 * Slider that paints a tick and a label at every integer and snaps to them, horizontal unless an
 * orientation is given.
 */
package com.telsavio.swingui.controls;

import javax.swing.JSlider;

public class USlider extends JSlider {
    public USlider(int min, int max, int defaultValue) {
        this(JSlider.HORIZONTAL,min, max, defaultValue);
    }

    public USlider(int orientation, int min, int max, int defaultValue){
        super(orientation, min, max, defaultValue);
        setSnapToTicks(true);
        setPaintTicks(true);
        setPaintLabels(true);        
        setMajorTickSpacing(1);
    }
}
