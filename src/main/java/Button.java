/**
 * Represents a labelled rectangle centred on (x, y), w wide and h tall, tied to the shared
 * TouchCanvas. updateState resets the colour fields and sets pressed only while the canvas pointer
 * is down strictly inside that rectangle. press forces the flag on until the next updateState.
 */
public abstract class Button {
  int x;
  int y;
  int w;
  int h;

  String label;

  TouchCanvas canvas;

  public String type;

  int colorR;
  int colorG;
  int colorB;

  boolean pressed = false;

  public Button(int x, int y, int w, int h, String label, TouchCanvas c){
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    this.label = label;
    canvas = c;
  }

  public void updateState(){
    colorR = 33;
    colorG = 152;
    colorB = 33;

    pressed = canvas.pressed && 
        canvas.pressX > x-w/2 && canvas.pressX < x+w/2 &&
        canvas.pressY > y-h/2 && canvas.pressY < y+h/2;
  }

  public String getLabel(){
    return label;
  }

  public void press() {
    pressed = true;
  }

  public boolean isPressed(){
    return pressed;
  }
}
