/*
 * Draws one pad button as a bevelled grey rectangle centred on (x, y) with its label. When the
 * button is pressed, it draws a light rectangle on top with reversed edge shading so the button
 * looks pushed in.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeyButton extends Button {
  boolean hasIcon;

  Image icon;

  public KeyButton(int x, int y, int w, int h, String label, TouchCanvas c){
    super(x, y, w, h, label, c);
    type = "key";

    hasIcon = false;
  }

  public void paint(Graphics g){
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
          
    g.setColor(100, 100, 100);
    g.fillRect(x-w/2, y-h/2, w, h);
                 
    g.setColor(0x000000);
    // The w/2 and h/2 terms cancel, so the label is centred at x+1, with its top at y+1 minus half
    // the font height.
    g.drawString(label, x+w/2+1-w/2, y+h/2+1-g.getFont().getHeight()/2-h/2, Graphics.TOP | Graphics.HCENTER);
    // setColor with one int takes RGB, so 100 gives a dark blue for the inner top and left lines.
    g.setColor(100);
    
    g.drawLine(x+1-w/2, y+1-h/2, x+w-w/2, y+1-h/2);
    g.drawLine(x+1-w/2, y+1-h/2, x+1-w/2, y+h/2);
    
    g.setColor(0xa0a0a0);     
    g.drawLine(x+(w-2)-w/2, y+0-h/2, x+(w-2)-w/2, y+(h-0)-h/2);
    g.drawLine(x+0-w/2, y+(h-2)-h/2, x+(w-0)-w/2, y+(h-2)-h/2);

    g.setColor(0xffffff);
    g.drawLine(x+0-w/2, y+0-h/2, x+(w-0)-w/2, y+0-h/2);
    g.drawLine(x+0-w/2, y+0-h/2, x+0-w/2, y+(h-0)-h/2);
    
    g.setColor(0x676767);
    g.drawLine(x+(w-1)-w/2, y+0-h/2, x+(w-1)-w/2, y+(h-0)-h/2);
    g.drawLine(x+0-w/2, y+(h-1)-h/2, x+(w-0)-w/2, y+(h-1)-h/2);
   
    // The icon is drawn only when hasIcon is set, and the constructor clears it.
    if(hasIcon) g.drawImage(icon, x+0-w/2, y+0-h/2, 0);


    if(pressed){

      g.setColor(0xf0f0f0);
      g.fillRect(x-w/2, y-h/2, w, h);
                 
      g.setColor(0x000000);
      g.drawString(label, x+w/2+1-w/2, y+h/2+1-g.getFont().getHeight()/2-h/2, Graphics.TOP | Graphics.HCENTER);
      
      g.setColor(0x676767);
      g.drawLine(x+1-w/2, y+1-h/2, x+w-w/2, y+1-h/2);
      g.drawLine(x+1-w/2, y+1-h/2, x+1-w/2, y+h-h/2);
    
      g.setColor(0xe3e3e2);
      g.drawLine(x+0-w/2, y+(h-2)-h/2, x+(w-0)-w/2, y+(h-2)-h/2);
      g.drawLine(x+(w-2)-w/2, y+0-h/2, x+w/2, y+h-h/2);
    
      g.setColor(0xa0a0a0);
      g.drawLine(x+0-w/2, y+0-h/2, x+0-w/2, y+h-h/2);
      g.drawLine(x+0-w/2, y+0-h/2, x+(w-0)-w/2, y+0-h/2);
    
      g.setColor(0xffffff);
      g.drawLine(x+0-w/2, y+(h-1)-h/2, x+w/2, y+(h-1)-h/2);
      g.drawLine(x+(w-1)-w/2, y+0-h/2, x+(w-1)-w/2, y+h-h/2);

      if(hasIcon) g.drawImage(icon, x+1-w/2, y+1-h/2, 0);
    }
  }
}
