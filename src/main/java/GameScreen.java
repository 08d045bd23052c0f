/*
 * Runs a side-scrolling digging game on a 128 by 128 cell grid stored column by column at index
 * column*gridH+row, with rows counted upward. The constructor loads images, generates terrain and
 * places the man. After that, each paint applies one movement step, draws the cells near the
 * screen, applies pad input and repaints itself to keep the loop going. The man stays at a fixed
 * screen spot while offX and offY scroll the world.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen extends TouchCanvas {

  ControlPad pad;

  Image[] blockImages;

  int gridH;
  int gridW;
  int cellCount;
  int cellX[];
  int cellY[];

  int[] gr;
  int curIndex;
  int row;
  int screenWidth;
  int screenHeight;


  Random rand;

  int cursorMode;
  int frame;


  Image hg;

  Image lg;
  Image cursor;

  Sprite man;
  Sprite legs;



  int lastKey;

  int stepOffX;
  int offY;
  int stepOffY;
  int sign;
  int manRow;

  int stepsPerMove;
  int rightSteps;
  int leftSteps;
  int dirOffset;

  int moveDir;

  boolean digMode;


  int blockW;
  int blockH;
  int slope;

  int manW;
  int manH;
  int manCol;
  int moveY;


  int facing;

  int surfaceRow;

  int manX;
  int manY;

  boolean falling;
  boolean jumping;

  int stepY;
  int rowY;
  boolean canJump;

  int jumpY;

  int fallSteps;
  int fallRows;
  int cellType;

  public GameScreen(){
    setFullScreenMode(true);

    screenWidth = getWidth();
    screenHeight = getHeight();
    pad = new ControlPad(screenWidth, screenHeight, this);

    loadAssets();
    buildMap();
  }



  public void loadAssets(){
    blockImages = new Image[26];
    //load graphics
    try{
      hg = Image.createImage("/hg.gif");
      lg = Image.createImage("/lg.gif");
      cursor = Image.createImage("/tc.png");

      for(int t = 0; t < 26; t++){
        blockImages[t] = Image.createImage("/Blocks/t"+t+".png");
      }
                
    } catch(Exception e){
        e.printStackTrace();
    }

    man = new Sprite(hg, 30, 36);
    legs = new Sprite(lg, 30, 28);

    digMode = false;
    jumping=false;
    falling=false;


    manW=43;
    manH = 39;




      blockW=21;  //ширина блока
      blockH=7;   // высота
      stepY=24;
    // slope is the sub-step within a column, from 0 to 6. Each step scrolls 3 px across and 1 px
    // down, so seven steps cover one 21 by 7 block. It starts at 21/7 = 3.
    slope=blockW/blockH;

    stepOffX=slope*3;
    stepOffY=slope;

    stepsPerMove=2;

    fallSteps=0;
    fallRows=0;

    // Each size is 24*5+7+1 = 128, which gives 16384 cells; the man starts at column 64, row 64.
    gridW=stepY*5+blockH+1;
    gridH=stepY*5+blockH+1;
    manCol=gridW/2;
    manRow=gridH/2;

    cellCount=gridW*gridH;

    cellX=new int[cellCount];
    cellY=new int[cellCount];




    gr=new int[cellCount];

    sign=1;
  row=-1;
  rowY=stepY;


  rand = new Random();
  }

  public void buildMap(){
        // генерим уровень
     surfaceRow=rand.nextInt(gridH/2+gridH/3);


    // Each cell is one row higher and 24 px up. After row 127 the next column starts 21 px right
    // and 7 px down, and the surface shifts by the sign chosen there.
    for(int c=0;c<cellCount;c++){
          row++;
        rowY-=stepY;
        if(row>=gridH){
            sign=rand.nextInt(3);
        }
        // nextInt(3) gives 0 to 2, and 2 becomes -1, so the surface moves up, moves down or stays
        // level.
        if(sign>=2)sign=-1;


        if(row>=gridH){
          rowY=0;
          columnX+=blockW;
          columnY+=blockH;
          row=0;

          surfaceRow=surfaceRow+sign;
        }

      if(surfaceRow<=gridH/2)surfaceRow=gridH/2;
      if(surfaceRow>=gridH/2+gridH/3)surfaceRow=gridH/2+gridH/3;

     // Later assignments override earlier ones. Rows 1 to surfaceRow-1 end as random types 23 to
     // 25, the surface row is 22, rows above it are 0 and row 0 is 21. The clamps keep surfaceRow
     // within 64 to 106.
     if((row<=surfaceRow)&&(row>=1)){
           variant=rand.nextInt(3); gr[c] =variant+23;

           }

        if(row>=surfaceRow)gr[c]=0;
        if(row==surfaceRow)gr[c]=22;

        if(row==0)
          {
           gr[c]=21;

          }

      cellX[c]=columnX;
      cellY[c]=columnY+rowY;

    }
    setOffsetX();
  }

   public void setOffsetX() {

    // move the start cell down until it is free
    if(gr[manCol*gridH+manRow]>=20){
        manRow++;

        setOffsetX();
        }


       offX=(screenWidth/2-blockImages[1].getWidth()/2)-manCol*blockW;

    offY=(screenHeight/2-29)+58+(manH-stepY)/2-manH-3+manRow*stepY-manCol*blockH;

    manX=screenWidth/2-15;
    manY=screenHeight/2-29-1;

  }

  int variant, offX;

  public void paint(Graphics g){

    if(!digMode&&!jumping&&!falling) autoWalk();
    if(!jumping) updateFall();
    else updateJump();

    g.setColor(0, 0, 0);
    g.fillRect(0, 0, screenWidth, screenHeight);

    drawBackground(g);

    for(int n=0;n<cellCount;n++){
      // Only cells within one man's width or height of the screen are drawn, so most of the 16384
      // cells are skipped.
      if(offX+cellX[n]>=-manW&&offX+cellX[n]<=screenWidth+manW&&offY+cellY[n]>=-manH&&offY+cellY[n]<=screenHeight+manH){
          curIndex=n;
          cellType=gr[n];
          if(cellType==20) markNeighbors();
          g.drawImage(blockImages[cellType], cellX[n]+offX, cellY[n]+offY, Graphics.TOP | Graphics.LEFT);
       // The legs are drawn with the man's cell and the body with the cell one row up, so blocks
       // drawn later can cover him.
       if(manCol*gridH+manRow==n){
         legs.setPosition(manX, manY+30);
        legs.paint(g);

      }
       if(manCol*gridH+manRow+1==n){
         man.setPosition(manX, manY);
       man.paint(g);
      }


     updateCursor();
     if(cursorCell==n){
       g.drawImage(cursor, screenWidth/2-21+blockW*(cursorX)+9-stepOffX, manY+24-stepY*(cursorY)-cursorShiftY+3-stepOffY+jumpY, Graphics.TOP | Graphics.LEFT);
     }
     }

    }
    handleInput();

   FpsCounter.drawFps(g, screenWidth);
   
    pad.paint(g);

    //redraw canvas
    repaint();
  }

  public void drawBackground(Graphics g){
    g.setColor(0, 145, 255);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  int offC;
  // marks the cells around the current cell with type 20
  public void markNeighbors(){
    // Column neighbours are clamped to the array ends. Only types 19 and below are overwritten, so
    // ground never becomes type 20.
    offC=curIndex-gridH;
    if(offC<=-1)offC=0;
    if(gr[offC]<=19) gr[offC]=20;
    offC=curIndex+gridH;
    if(offC>=cellCount)offC=cellCount-1;
    if(gr[offC]<=19) gr[offC]=20;
    if(gr[curIndex-1]<=19)
      {
        gr[curIndex-1]=20;
      }
  }

  int columnX,columnY;

  public void updateFall(){

  // Types 20 and below under the man count as empty. He falls 3 px per frame, and after 8 frames
  // moveY reaches -24 and manRow drops by one.
  if(gr[manCol*gridH+manRow-1]<=20) falling=true;
    if(falling){
        moveY-=3;
        offY-=3;
        jumpY-=3;
    }

    if(moveY<=-stepY){
      moveY=0;
      jumpY=0;
      manRow--;
      falling=false;
    }

    if(gr[manCol*gridH+manRow-1]>=22&&moveY==0){
        canJump=true;

    }
  }

  int jumpRows;

  public void moveRight(){
    // offC and offC+1 are the man's two cells in the next column; dirOffset is -1 for diagonal
    // jumps, which lowers the pair by one row.
    offC=(manCol+1)*gridH+manRow+dirOffset;
       if(manCol<=gridW-2){
      // A blocked move still uses up the sub-steps left in the current column; at the wall slope
      // is held at 6. Starting from slope 3, four free steps reach 7 and advance manCol.
      if((gr[offC]<=20&&gr[offC+1]<=20&&slope<=6)||(slope<=5&&gr[offC]>=21)||(slope<=5&&gr[offC+1]>=21)){
          offX-=3;                  //if space right

     offY-=1;
     stepOffX+=3;
     stepOffY+=1;
     slope++;

     rightSteps=0;
    }
    else {
     rightSteps=0;
    frame=0;
    slope=6;
       }
      }
    if(slope>=7)
      {
      slope=0;
      stepOffX=0;
      stepOffY=0;
      manCol++;
    }
    if(frame>=4) frame=0;
    man.setFrame(facing);
    legs.setFrame(frame);
  }

    public void moveLeft(){
    offC=(manCol-1)*gridH+manRow+dirOffset;

    if(manCol>=1){

      if((gr[offC]<=20&&gr[offC+1]<=20)||(slope>=1&&gr[offC]>=21)||(slope>=1&&gr[offC+1]>=21)){

      offX+=3;                  //if space left
      offY+=1;
      stepOffX-=3;
      stepOffY-=1;
      slope--;
      leftSteps=0;
       }
    else {frame=0;

  }

      }
    // Going below sub-step 0 enters the previous column at sub-step 6, with offsets of 18 and 6
    // px.
    if(slope<=-1){
      slope=6;
      stepOffX=blockW-3;
      stepOffY=blockH-1;
      manCol--;
    }

    if(manCol<=-1)manCol=0;

    if(frame>=4) frame=0;
    man.setFrame(facing);
    legs.setFrame(frame);
  }

  public void updateJump(){

    if(moveDir==2) moveRight();
    if(moveDir==1) moveLeft();

  // A jump starts only if the cell two rows up is open. He rises 3 px per frame, and manRow goes
  // up on the first frame of each row.
  if(moveY==0&&gr[manCol*gridH+manRow+2]<=20) jumping=true;

    if(jumping){
        moveY+=3;
        offY+=3;

        jumpY+=3;
      }

    if(moveY==3&&jumping) manRow++;
    if(moveY>=stepY){
      jumpY=0;
      moveY=0;
      jumpRows++;
    }

   // A jump ends after two rows, or earlier when the cell two rows above is ground.
   if(jumpRows>=2&&moveY==0){ jumpRows=0;
   jumping=false;  }

    if(moveY==0&&gr[manCol*gridH+manRow+2]>=22){
       jumping=false;  jumpRows=0; }

  }


int manCell;
    int cursorCell;
    int cursorX;
    int cursorY;
    int cursorShiftY;

  public void updateCursor(){
    // Modes wrap from 0 to 5: below, right, upper right, above the head, upper left and left;
    // jumping forces mode 3. cursorShiftY offsets the 7 px drop of a neighbouring column.
    if(jumping)cursorMode=3;
    if(cursorMode<=-1)cursorMode=5;
    if(cursorMode>=6)cursorMode=0;
    if(cursorMode==0){cursorX=0; cursorY=-1; cursorShiftY=0;}
    if(cursorMode==1){cursorX=1; cursorY=0;cursorShiftY=-blockH;}
    if(cursorMode==2){cursorX=1; cursorY=1;cursorShiftY=-blockH;}
    if(cursorMode==3){cursorX=0; cursorY=2;cursorShiftY=0;}
    if(cursorMode==4){cursorX=-1; cursorY=1;cursorShiftY=blockH;}
    if(cursorMode==5){cursorX=-1; cursorY=0;cursorShiftY=blockH;}

      manCell=manCol*gridH+manRow;
            cursorCell=manCell+cursorX*gridH+cursorY;

            if (cursorCell<=-1||cursorCell>=cellCount){
              cursorMode=0; updateCursor();}
  }

  /**
   * This reads the pad state from the previous frame's pad.paint, because paint calls it before
   * painting the pad.
   */
  public void handleInput(){
    if(pad.lastAction.equals("up") && pad.pressed) {
      moveDir=0;
      canJump=false;
     updateJump();
  }

    if(pad.lastAction.equals("right") && pad.pressed){
       rightSteps++;
        // The man moves every second frame: stepsPerMove is 2 and moveRight clears rightSteps.
        if (rightSteps>=stepsPerMove) {
      frame++;
      facing=0;
      dirOffset=0;
     moveRight();}
  }

    if(pad.lastAction.equals("left") && pad.pressed){
     leftSteps++;

      if (leftSteps>=stepsPerMove){
        frame++;
        facing=1;
        dirOffset=0;
        moveLeft(); }
  }

    if(pad.lastAction.equals("leftUp") && pad.pressed){
      facing=1;
      dirOffset=-1;
      moveDir=1;
      canJump=false;
    updateJump();
  }

    if(pad.lastAction.equals("upRight") && pad.pressed){
      facing=0;
     dirOffset=-1;
     moveDir=2;
       canJump=false;
      updateJump();

  }

    if(pad.lastAction.equals("<") && pad.pressed){
      cursorMode++;
    }

    if(pad.lastAction.equals(">") && pad.pressed){
      cursorMode--;

    }

     if(pad.lastAction.equals("+") && pad.pressed){
        updateCursor();
        // Digging turns ground of type 22 and above into type 1; type 21 and open cells stay
        // unchanged.
        if(gr[cursorCell]>=22)gr[cursorCell] = 1;
       }

  }

  public void autoWalk(){
  // 54 and 52 are Canvas.KEY_NUM6 and KEY_NUM4. lastKey stays set until release, so holding a key
  // keeps walking.
  if(lastKey==-4||lastKey==54){

    rightSteps++;
      }

      if (rightSteps>=stepsPerMove) {
      frame++;
      facing=0;
      dirOffset=0;


 moveRight();


        }

  if(lastKey==-3||lastKey==52){
    leftSteps++;
      }
      if (leftSteps>=stepsPerMove) {
      frame++;
      facing=1;
      dirOffset=0;
      moveLeft();}

  }

  /**
   * This overrides the TouchCanvas handler without calling it. In dig mode 6 and 4 rotate the
   * cursor and 5 digs. Otherwise 2 jumps straight up only while standing on ground, and 3 and 1
   * jump right and left.
   */
  public void keyPressed(int key){
    lastKey = key;

   if(lastKey==-6) {digMode=true; cursorMode=0;}
    if(lastKey==-7) digMode=false;

    if ((lastKey==54||lastKey==-4)&&digMode) cursorMode++;
    if ((lastKey==52||lastKey==-3)&&digMode) cursorMode--;



    if ((lastKey==50||lastKey==-1)&&!digMode&&canJump&&moveY==0) 
      if(!falling)
      if(gr[manCol*gridH+manRow-1]>=22){
      moveDir=0;
      canJump=false;
      updateJump();}

if(lastKey==51&&!digMode&&canJump)
     {facing=0;
     dirOffset=-1;
     moveDir=2;
       canJump=false;
      updateJump();
 }

    if(lastKey==49&&!digMode&&canJump)
     {
      facing=1;
      dirOffset=-1;
      moveDir=1;
      canJump=false;
      updateJump();
  }

 if(digMode&&(lastKey==53||lastKey==-5)) {
   updateCursor();
   if(gr[cursorCell]>=22)gr[cursorCell] = 1;
 }

  }

  public void keyReleased(int key){
    lastKey = 0;
    rightSteps=0;
    leftSteps=0;
    frame=0;
    legs.setFrame(frame);
  }

}
