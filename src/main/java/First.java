/*
 * Starts the MIDlet: the first startApp stores the instance and shows a new GameScreen, and later
 * calls find display set and keep that screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class First extends MIDlet {
  public Display display;
  public static First instance;

  public void startApp(){
    if(display == null){
      instance = this;
      GameScreen canvas = new GameScreen();
      display = Display.getDisplay(this);

      display.setCurrent(canvas);
    }
  }

  public void pauseApp(){}

  public void destroyApp(boolean unconditional){
    notifyDestroyed();
  }
}
