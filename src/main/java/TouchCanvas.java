/*
 * Stores the latest pointer and key events in public fields that other classes poll while
 * painting. pressed stays true from pointerPressed to pointerReleased, and keyCode holds a key
 * until it is released.
 */
import javax.microedition.lcdui.Canvas;

public abstract class TouchCanvas extends Canvas {
  public boolean pressed;
  public int dragX;
  public int dragY;
  public int pressX;
  public int pressY;
  public int releaseX;
  public int releaseY;
  public int keyCode;
  public boolean keyHeld;

  public void keyPressed(int key) {
    keyCode = key;
    keyHeld = true;
    // Each key press sleeps the event thread for 100 ms before returning.
    delay(100);
  }

  public void keyReleased(int key) {
    keyHeld = false;
    keyCode = 0;
  }

  public void pointerPressed(int x, int y){
    pressed = true;
    pressX = x;
    pressY = y;
  }

  public void pointerDragged(int x, int y){
    dragX = x;
    dragY = y;
  }

  public void pointerReleased(int x, int y){
    pressed = false;  
    releaseX = x;
    releaseY = y;
  }
     
  public void delay(long t){
    try{
       Thread.sleep(t);
     } catch(Exception e){
       e.printStackTrace();
     }
  }
}
