/*
 * Draws a horizontal bar split into three coloured bands at two percentage borders, labels each
 * border with its value, and lets the user drag either border with the mouse. paint turns the two
 * percentages into pixel positions and stores them in _smallZoneStartX and _noZoneStartX.
 * MouseControl reads those stored positions to decide which border a press grabbed, so borders can
 * only be grabbed correctly after at least one paint. A drag converts the mouse x back to a
 * percentage, fires a property change, stores the value and repaints. When maxRPM is below 1 the
 * labels show percentages instead of rpm.
 */
package com.telsavio.swingui.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class UCorrectionZone extends JComponent {

    /**
     * Property names used for the change events fired while dragging; listeners receive the old
     * and new percentage as ints.
     */
    public static final String SMALL_ZONE_PERCENT = "smallZonePercent";
    public static final String NO_ZONE_PERCENT = "noZonePercent";
    /**
     * Half-width in pixels of the area around a border that a press can grab; the minimum width
     * reuses it.
     */
    private static final int PROXIMITY = 10;
    private Color fullZoneColor=Color.GREEN;
    private Color smallZoneColor=Color.ORANGE;
    private Color noZoneColor=Color.RED;
    private int maxRPM;
    private int smallCorrectionPercent;
    private int noCorrectionPercent;
    private String rpmUnitLabel="";
    private String percentUnitLabel="";
    /**
     * Pixel x of each border, written by paint and read by the mouse handler; both are 0 before
     * the first paint.
     */
    private int _smallZoneStartX;
    private int _noZoneStartX;

    public UCorrectionZone() {
        setSize(50,20);
        setPreferredSize(new Dimension(50,20));
        setMinimumSize(new Dimension(PROXIMITY,20));
        MouseControl l = new MouseControl();
        addMouseListener(l);
        addMouseMotionListener(l);


        // getString throws MissingResourceException if either unit key is absent from the bundle.
        ResourceBundle resourceBundle = ResourceBundle.getBundle("com.telsavio.swingui.resources.SwingUI");
        setRpmLabel(resourceBundle.getString("rpm_unit"));
        setPercentLabel(resourceBundle.getString("percent_unit"));

    }

    public void paint(Graphics g) {
        super.paint(g);
        FontMetrics fm = g.getFontMetrics();

        // Bands start one text line plus 2 pixels down, leaving room for the labels drawn at
        // baseline 10.
        int y=fm.getHeight()+2;
        int width = getWidth();
        int height = getHeight();

        double smallPercent = smallCorrectionPercent/100d;
        double noPercent = noCorrectionPercent/100d;
        // Example: width 200, small 30 and no 70 give borders at x 60 and 140.
        _smallZoneStartX=(int)(width*smallPercent);
        _noZoneStartX=(int)(width*noPercent);
        g.setColor(fullZoneColor);
        g.fillRect(0, y, _smallZoneStartX, height);
        g.setColor(smallZoneColor);
        // If the small border lies right of the no border this width is negative and nothing is
        // drawn, so only green and red show.
        g.fillRect(_smallZoneStartX, y, _noZoneStartX-_smallZoneStartX, height);
        g.setColor(noZoneColor);
        g.fillRect(_noZoneStartX, y, width, height);

        g.setColor(Color.BLACK);
        g.drawLine(_smallZoneStartX, y-3, _smallZoneStartX, height);
        g.drawLine(_noZoneStartX, y-3, _noZoneStartX, height);
        String small = Integer.toString(getSmallZoneRPM());
        String no = Integer.toString(getNoZoneRPM());
        String percentSuffix = isPercent() ? "%" : "";

        small+=percentSuffix;
        no+=percentSuffix;

        int smallWidth = fm.stringWidth(small);
        int noWidth = fm.stringWidth(no);
        int offset = fm.stringWidth(" ");
        // Minimum distance between borders for the two centred labels not to overlap: half of each
        // label's width plus one space.
        offset += (smallWidth+noWidth)/2;

        // push the two value labels apart when the zone borders are too close
        int sNPosDiff = Math.abs(_noZoneStartX-_smallZoneStartX);
        int manipulation=0;
        if (sNPosDiff<offset) {
            // Example: offset 30 and borders 10 apart give 10, so each label moves 10 pixels
            // outward and their centres end up 30 apart; the sign flip keeps the shift outward
            // when the borders are swapped.
            manipulation = (offset-sNPosDiff)/2;
            if (manipulation> offset/2) {
                manipulation = offset/2;
            }
            if (_smallZoneStartX>_noZoneStartX) {
                manipulation*=-1;
            }
        }
        // Labels are centred on their borders before the shift is applied.
        int smallX=_smallZoneStartX-smallWidth/2-manipulation;
        int noX=_noZoneStartX-noWidth/2+manipulation;

        g.setColor(Color.BLACK);
        g.drawString(small, smallX, 10);
        g.drawString(no, noX, 10);

        String unitLabel = isPercent() ? percentUnitLabel : rpmUnitLabel;
        g.setColor(Color.DARK_GRAY);

        g.drawString(unitLabel, 2, height-2);
    }

    /**
     * Sets all three values and repaints once; unlike dragging, it fires no property change.
     */
    public void setCorrectionZones(int max, int smallPercent, int no){
        setMaxRPM(max);
        setSmallCorrectionPercent(smallPercent);
        setNoCorrectionPercent(no);
        repaint();
    }

    public int getMaxRPM() {
        return maxRPM;
    }

    /**
     * Integer division truncates: maxRPM 3000 and 40 percent give 1200; in percent mode 40 percent
     * gives 40.
     */
    public int getSmallZoneRPM() {
        return getMaxNumber()*getSmallCorrectionPercent()/100;
    }

    public int getNoZoneRPM() {
        return getMaxNumber()*getNoCorrectionPercent()/100;
    }

    public void setMaxRPM(int maxRPM) {
        this.maxRPM = maxRPM;
    }

    public int getSmallCorrectionPercent() {
        return smallCorrectionPercent;
    }

    public void setSmallCorrectionPercent(int smallCorrectionPercent) {
        this.smallCorrectionPercent = smallCorrectionPercent;
    }

    public int getNoCorrectionPercent() {
        return noCorrectionPercent;
    }

    public void setNoCorrectionPercent(int noCorrectionPercent) {
        this.noCorrectionPercent = noCorrectionPercent;
    }

    /**
     * Zero or negative maxRPM switches the display to percent mode, with 100 as the scale.
     */
    private boolean isPercent(){
        return maxRPM<1;
    }
    private int getMaxNumber(){
        return isPercent() ? 100 : maxRPM;
    }

    public Color getFullZoneColor() {
        return fullZoneColor;
    }

    public void setFullZoneColor(Color fullZoneColor) {
        this.fullZoneColor = fullZoneColor;
    }

    public Color getSmallZoneColor() {
        return smallZoneColor;
    }

    public void setSmallZoneColor(Color smallZoneColor) {
        this.smallZoneColor = smallZoneColor;
    }

    public Color getNoZoneColor() {
        return noZoneColor;
    }

    public void setNoZoneColor(Color noZoneColor) {
        this.noZoneColor = noZoneColor;
    }

    public void setRpmLabel(String rpmLabel){
        rpmUnitLabel= rpmLabel;
    }
    public void setPercentLabel(String percentLabel){
        percentUnitLabel = percentLabel;
    }

    private class MouseControl extends MouseAdapter{
        private boolean changeSmallZone=false;
        private boolean changeNoZone=false;
        /**
         * Inclusive on both ends, so the grab area is 21 pixels wide.
         */
        private boolean closeTo(int x, int pos){
            return ((x <= (pos+PROXIMITY)) && (x >= (pos-PROXIMITY)));
        }

        /**
         * The small border is tested first, so it wins when both borders are within reach; a press
         * away from both clears both flags and later drags do nothing.
         */
        public void mousePressed(MouseEvent e) {

            Point point = e.getPoint();
            System.out.println("x "+point.x+" small zone "+_smallZoneStartX);
            if (closeTo(point.x, _smallZoneStartX)) {
                changeSmallZone=true;
                changeNoZone=false;
            }else if (closeTo(point.x, _noZoneStartX)) {
                changeSmallZone=false;
                changeNoZone=true;
            }else{
                changeSmallZone=false;
                changeNoZone=false;
            }
        }

        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
        }

        /**
         * The flags stay set until the next press, so a drag continues even outside the component,
         * where the percentage is clamped.
         */
        public void mouseDragged(MouseEvent e) {
            Point point = e.getPoint();
            if (changeSmallZone) {
                recalcSmallZone(point.x);
            }
            if (changeNoZone) {
                recalcNoZone(point.x);
            }
        }
    }

    private void recalcSmallZone(int position) {
        int percentage = calcPercentageFromPosition(position);
        // The event fires before the field is updated, so a listener calling
        // getSmallCorrectionPercent during the event still sees the old value.
        firePropertyChange(SMALL_ZONE_PERCENT, smallCorrectionPercent, percentage);
        setSmallCorrectionPercent(percentage);
        repaint();
    }
    private void recalcNoZone(int position) {
        int percentage = calcPercentageFromPosition(position);
        firePropertyChange(NO_ZONE_PERCENT, noCorrectionPercent, percentage);
        setNoCorrectionPercent(percentage);
        repaint();
    }

    /**
     * Truncates toward zero: x 75 on width 300 gives 25. Positions outside the component give 0
     * or 100.
     */
    private int calcPercentageFromPosition(int position) {
        // A zero width makes the division infinite or NaN; the int cast maps these to
        // Integer.MAX_VALUE, MIN_VALUE or 0, so the clamp still returns 100 or 0.
        return Math.max(0, Math.min(100, (int)((double)position/getWidth()*100)));
    }
}
