/*
 * Draws an on-screen pad in the bottom 120 pixels and turns touches and hardware keys into one
 * action string per frame. The owner calls paint every frame. paint refreshes each button from the
 * canvas pointer fields, keeps the last pressed label in lastAction and sets pressed when any
 * button is down. It then lets canvas.keyCode press a fixed button on top of that. Button 4
 * switches between the full pad and a bar of buttons 4 and 5 only.
 */
import javax.microedition.lcdui.Graphics;

public class ControlPad {
  int width;
  int height;
  /**
   * Indexes are fixed: paint keeps 4 and 5 when the pad is hidden, and each key code maps to one
   * index.
   */
  KeyButton[] buttons = new KeyButton[8+3];
  public boolean visible;

  public boolean pressed = false;
  public String lastAction;


  TouchCanvas canvas;

  public ControlPad(int width, int height, TouchCanvas canvas){
    this.canvas = canvas;
 
    visible = true;  
    lastAction = "";    
    this.width = width;
    this.height = height;
    
    // Positions are button centres; for example, up at height-100 with height 20 spans height-110
    // to height-90, inside the strip drawn from height-120.
    buttons[0] = new KeyButton(width/2, height-100, 50, 20, "up", canvas);
    buttons[1] = new KeyButton(width/2, height-40, 50, 20, "down", canvas);
    buttons[2] = new KeyButton(width/2-60, height-70, 50, 25, "left", canvas);
    buttons[3] = new KeyButton(width/2+60, height-70, 50, 25, "right", canvas);
    buttons[4] = new KeyButton(width/4, height-10, width/2, 20, "^", canvas);
    buttons[5] = new KeyButton(width/4*3, height-10, width/2, 20, "pause", canvas);
    buttons[6] = new KeyButton(width/2, height-70, 30, 30, "+", canvas);

    buttons[7] = new KeyButton(width/2-60, height-100, 50, 25, "leftUp", canvas);
    buttons[8] = new KeyButton(width/2+60, height-100, 50, 25, "upRight", canvas);

    buttons[9] = new KeyButton(width/2-60, height-40, 50, 25, "<", canvas);
    buttons[10] = new KeyButton(width/2+60, height-40, 50, 25, ">", canvas);
  }

  public void paint(Graphics g){
    if (visible) {
      g.setColor(33, 152, 33);
      g.fillRect(0, height-120, width, 120);
    
      g.setColor(0x000000);
      g.drawRect(0, height-120, width, 120);

      for(int i = 0; i < buttons.length; i++){
        KeyButton b = buttons[i];
        b.updateState();
        b.paint(g);
                    
        // Buttons are checked in index order, so with two pressed the higher index's label wins.
        if(b.isPressed()) lastAction = b.getLabel();

        if(i == 4 && b.isPressed()) {
          visible = false;
          // The pause blocks the painting thread, so one held touch does not flip visibility again
          // on the next frame.
          delay(250);
        }
      }
    } else {
      // Clears the flags of hidden buttons so that countPressed sees only the two refreshed here.
      for(int i = 0; i < buttons.length; i++) buttons[i].pressed = false;
      for(int i = 4; i < 6; i++){
        KeyButton b = buttons[i];
        b.updateState();
        b.paint(g);
                    
        if(i == 4 && b.isPressed()) {
          visible = true;
          delay(250);
        }

        if(b.isPressed()) lastAction = b.getLabel();
      }
    }

    if (countPressed()>0) pressed = true;
    else pressed = false;

    // Key checks run after the touch pass, so a held key overrides lastAction and pressed for this
    // frame.
    if (canvas.keyCode==-1) {
      buttons[0].press();
      lastAction = buttons[0].getLabel();
      pressed=true;
      if (visible) buttons[0].paint(g);
    }
    if (canvas.keyCode==-2) {
      buttons[1].press();
      lastAction = buttons[1].getLabel();
      pressed=true;
      if (visible) buttons[1].paint(g);
    }
    if (canvas.keyCode==-3) {
      buttons[2].press();
      lastAction = buttons[2].getLabel();
      pressed=true;
      if (visible) buttons[2].paint(g);
    }
    if (canvas.keyCode==-4) {    
      buttons[3].press();
      lastAction = buttons[3].getLabel();
      pressed=true;
      if (visible) buttons[3].paint(g);
    }
    if (canvas.keyCode==-5) { 
      buttons[6].press();
      lastAction = buttons[6].getLabel();
      pressed=true;
      if (visible) buttons[6].paint(g);
    }

    if (canvas.keyCode==-6) { 
      buttons[4].press();
      lastAction = buttons[4].getLabel();
      pressed=true;
      buttons[4].paint(g);

      // There is no pause here, so visibility flips on every paint while keyCode keeps this value.
      visible = !visible;
    }

    if (canvas.keyCode==-7) { 
      buttons[5].press();
      lastAction = buttons[5].getLabel();
      pressed=true;
      buttons[5].paint(g);        
    }        
  }

  private int countPressed(){
    int i = 0;
    for(int j = 0; j < buttons.length; j++)
      if(buttons[j].isPressed()) i++;
    return i;
  }
  
  public void delay(long t){
    try{
      Thread.sleep(t);
    } catch(Exception e){
      e.printStackTrace();
    }
  }
}
