/*
 * Counts frames over one-second windows and draws the last full count centred at the top, cycling
 * its colour; each drawFps call counts one frame.
 */
import javax.microedition.lcdui.Graphics;

public class FpsCounter {
  static long fps;
  static long frames;
  static long windowStart;

  static String currentFps(){
    frames++;
    // windowStart begins at 0, so the first call closes a window at once and shows 1.
    if(System.currentTimeMillis() - windowStart >= 1000){
      fps = frames;
      frames = 0;                            
      windowStart = System.currentTimeMillis();
    }
    return Long.toString(fps);
  }
   
  //colors for changing color of fps number via drawFps method
  static int[] colors = {0x00ff00, 0xffff00, 0xff0000};
  static int colorIndex = 0;
  static int tick = 0;
   
  static void drawFps(Graphics g, int screenWidth){
    tick++;
    // The colour moves on every fourth call: green, then yellow, then red, then green again.
    if(tick >= 4){
      colorIndex++;
      tick = 0;
    }
    if(colorIndex >= 3){
      colorIndex = 0;
    }      
    g.setColor(colors[colorIndex]);
    g.drawString(currentFps(), screenWidth / 2, 0, 
      Graphics.TOP | Graphics.HCENTER);
  }
}
