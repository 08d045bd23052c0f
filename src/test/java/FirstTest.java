import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

// One test a job of ../shared/JOBS.md, numbered as there. The game runs in MicroEmulator's headless host,
// which sends input and paints on its one event thread; the tests change the game on that thread too.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstTest {
  /**
   * Shared by all tests, which run in name order, so each test starts wherever the one before left
   * the player and the grid.
   */
  static GameScreen s;
  static DisplayAccess host;
  static int[] world;
  static int startY;

  @BeforeClass
  public static void start() throws Exception {
    // Set before Headless.main so the host starts with it; job1 waits for more than 10 frames a
    // second.
    EventDispatcher.maxFps = 100;
    Headless.main(new String[] {"--usesystemclassloader", "First"});
    waitFor(() -> First.instance != null && First.instance.display != null
        && First.instance.display.getCurrent() != null);
    s = (GameScreen) First.instance.display.getCurrent();
    host = MIDletBridge.getMIDletAccess(First.instance).getDisplayAccess();
    // Copied before any test edits gr, so job2 checks the world as it was made.
    world = s.gr.clone();
    startY = s.manRow;
  }

  static void waitFor(BooleanSupplier c) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 5000; !c.getAsBoolean(); Thread.sleep(2))
      if (System.currentTimeMillis() > end) fail("timed out at " + s.manCol + "," + s.manRow);
  }

  // waits for c, then checks that it still holds some frames later
  static void settled(BooleanSupplier c) throws InterruptedException {
    waitFor(c);
    Thread.sleep(200);
    assertTrue(c.getAsBoolean());
  }

  // runs r on the host's event thread, after the input sent before it
  static void onHost(Runnable r) throws InterruptedException {
    // An array so the lambda can set it; callSerially runs after the events already queued, so
    // waiting on it means earlier input has been handled.
    boolean[] done = {false};
    First.instance.display.callSerially(() -> {
      r.run();
      done[0] = true;
    });
    waitFor(() -> done[0]);
  }

  // column manCol+dx: blocks below row manRow+h, air from there up
  static void lay(int dx, int h) {
    int c = s.manCol + dx;
    // Columns off the world are skipped, so lay is safe near either edge.
    if (c < 0 || c >= s.gridW) return;
    // Cell (c, r) is at c * gridH + r, with row 0 at the bottom. Starting at 1 keeps the bedrock
    // row. With h = 0 the ground top is at manRow - 1; with h = 1 it is a one-high step.
    for (int r = 1; r < s.gridH; r++) s.gr[c * s.gridH + r] = r < s.manRow + h ? 23 : 0;
  }

  // flat ground around the player, who stands on it
  static void stand() throws InterruptedException {
    boolean[] laid = {false};
    for (int n = 0; !laid[0]; n++) {
      assertTrue("the player never stood still", n < 500);
      onHost(() -> {
        // Relaying ground while the player is between cells could strand him, so this retries up
        // to 500 times.
        if (s.jumping || s.falling || s.moveY != 0) return; // not between two cells
        for (int dx = -3; dx <= 3; dx++) lay(dx, 0);
        laid[0] = true;
      });
    }
    settled(() -> s.canJump && !s.jumping && !s.falling && s.moveY == 0);
  }

  static void key(int... keys) throws InterruptedException {
    for (int k : keys) {
      host.keyPressed(k);
      host.keyReleased(k);
    }
    onHost(() -> {});
  }

  static void hold(int k, BooleanSupplier c) throws InterruptedException {
    host.keyPressed(k);
    settled(c);
    host.keyReleased(k);
  }

  static KeyButton button(String label) {
    for (KeyButton b : s.pad.buttons) if (b.label.equals(label)) return b;
    throw new AssertionError(label);
  }

  static void touch(String label, BooleanSupplier c) throws InterruptedException {
    KeyButton b = button(label);
    host.pointerPressed(b.x, b.y);
    waitFor(c);
    host.pointerReleased(b.x, b.y);
  }

  static Image frame() throws InterruptedException {
    Image img = Image.createImage(s.screenWidth, s.screenHeight);
    // Paints on the host's thread so the frame cannot race a game update.
    onHost(() -> s.paint(img.getGraphics()));
    return img;
  }

  static Set<Integer> colours(Image img, int x, int y, int w, int h) {
    int[] px = new int[w * h];
    img.getRGB(px, 0, w, x, y, w, h);
    Set<Integer> set = new HashSet<Integer>();
    // Drops the alpha byte so colours compare as 0xRRGGBB.
    for (int p : px) set.add(p & 0xffffff);
    return set;
  }

  @Test
  public void job1Start() throws Exception {
    assertTrue(host.isFullScreenMode());
    First.instance.pauseApp();
    First.instance.startApp();
    onHost(() -> {});
    assertSame(s, First.instance.display.getCurrent());
    waitFor(() -> FpsCounter.fps > 10);
  }

  @Test
  public void job2World() {
    int last = 0;
    for (int c = 0; c < s.gridW; c++) {
      int h = 0;
      while (world[c * s.gridH + h] != 22) h++;
      assertTrue(h >= s.gridH / 2 && h <= s.gridH / 2 + s.gridH / 3);
      assertTrue(c == 0 || Math.abs(h - last) <= 1);
      last = h;
      for (int r = 0; r < s.gridH; r++) {
        int t = world[c * s.gridH + r];
        assertTrue(r == 0 ? t == 21 : r < h ? t >= 23 && t <= 25 : r == h || t == 0);
      }
      // The player starts one row above the surface of the middle column.
      if (c == s.gridW / 2) assertEquals(h + 1, startY);
    }
  }

  @Test
  public void job3Frame() throws Exception {
    stand();
    onHost(() -> s.pad.visible = false);
    Set<Integer> fps = new HashSet<Integer>();
    Image img = null;
    for (int n = 0; n < 24; n++) {
      img = frame();
      fps.addAll(colours(img, s.screenWidth / 2 - 20, 0, 40, 14));
    }
    onHost(() -> s.pad.visible = true);
    // Across 24 frames the counter must have shown green, yellow and red.
    assertTrue(fps.contains(0x00ff00) && fps.contains(0xffff00) && fps.contains(0xff0000));
    Set<Integer> all = colours(img, 0, 0, s.screenWidth, s.screenHeight);
    // sky, earth, body, legs, cursor, the pad's ^ and pause
    for (int c : new int[] {0x0091ff, 0x8b5a2b, 0x2040c0, 0x102060, 0xff8000, 0x646464})
      assertTrue(Integer.toHexString(c), all.contains(c));
  }

  @Test
  public void job4Gravity() throws Exception {
    stand();
    int y = s.manRow, c = s.manCol * s.gridH;
    onHost(() -> {
      // Value 1, which digging leaves behind, does not hold the player up, so he falls through it
      // and the air below to row y - 2.
      s.gr[c + y - 1] = 1;
      s.gr[c + y - 2] = 0;
    });
    settled(() -> s.manRow == y - 2 && s.moveY == 0);
  }

  @Test
  public void job5Walk() throws Exception {
    // a block at foot height, then one at head height, on each side stops the walk
    for (int foot = 1; foot >= 0; foot--) {
      stand();
      int x = s.manCol, y = s.manRow, f = foot;
      onHost(() -> {
        // The player is two cells tall, at rows y and y + 1. With f = 1 the right block is at the
        // feet and the left one at the head; f = 0 swaps them.
        s.gr[(x + 2) * s.gridH + y + 1 - f] = 23;
        s.gr[(x - 2) * s.gridH + y + f] = 23;
      });
      hold(54, () -> s.manCol == x + 1);
      hold(-3, () -> s.manCol == x - 1);
    }
  }

  @Test
  public void job5WalkStopsAtWorldEdge() throws Exception {
    // Each case is start column, key and expected last column: right to gridW - 1, then left to 0.
    int[][] cases = {{s.gridW - 2, -4, s.gridW - 1}, {1, 52, 0}};
    for (int[] c : cases) {
      onHost(() -> s.manCol = c[0]);
      stand();
      host.keyPressed(c[1]);
      waitFor(() -> s.manCol == c[2]);
      // still held: a step past the edge would throw in paint, and these frames time out
      frame();
      frame();
      host.keyReleased(c[1]);
      assertEquals(c[2], s.manCol);
    }
    // Puts the player back in the middle column for the tests that follow.
    onHost(() -> s.manCol = s.gridW / 2);
  }

  @Test
  public void job6Jump() throws Exception {
    stand();
    int x = s.manCol, y = s.manRow;
    for (int k : new int[] {50, -1}) {
      int[] top = {y};
      key(k);
      // top keeps the highest row reached; the wait ends once he has landed back on row y.
      waitFor(() -> (top[0] = Math.max(top[0], s.manRow)) > y && s.manRow == y && s.canJump);
      assertEquals(y + 2, top[0]);
    }
    onHost(() -> {
      for (int dx = 1; dx <= 3; dx++) lay(dx, 1);
    });
    key(51);
    settled(() -> s.manCol > x && s.manRow == y + 1 && s.canJump);
    int x1 = s.manCol;
    stand();
    onHost(() -> {
      for (int dx = -3; dx <= -1; dx++) lay(dx, 1);
    });
    key(49);
    settled(() -> s.manCol < x1 && s.manRow == y + 2 && s.canJump);
    // after a jump up-left, 4 still walks left on flat ground
    int x2 = s.manCol;
    stand();
    hold(52, () -> s.manCol < x2);
  }

  @Test
  public void job7Dig() throws Exception {
    stand();
    // c is the foot cell: c ± gridH is beside it, c + 1 is the head and c - 1 is below the feet.
    int x = s.manCol, y = s.manRow, c = x * s.gridH + y, slope = s.slope;
    key(-6);
    assertTrue(s.digMode);
    assertEquals(0, s.cursorMode);
    // 6 held turns the cursor to the right of the feet, and the player stays
    hold(54, () -> s.cursorMode == 1 && s.manCol == x && s.slope == slope);
    onHost(() -> s.gr[c + s.gridH] = 23);
    key(-5);
    assertEquals(1, s.gr[c + s.gridH]);
    // beside the head: air stays air
    key(54, 53);
    assertEquals(0, s.gr[c + s.gridH + 1]);
    // above the head: bedrock stays
    onHost(() -> s.gr[c + 2] = 21);
    key(54, 53);
    assertEquals(21, s.gr[c + 2]);
    // round by 4 and left past below the feet to beside them on the left
    onHost(() -> s.gr[c - s.gridH] = 23);
    key(52, 52, 52, -3, 53);
    assertEquals(1, s.gr[c - s.gridH]);
    // and by right on to below the feet: dug, and the player falls into it
    key(-4, 53);
    assertEquals(1, s.gr[c - 1]);
    waitFor(() -> s.manRow == y - 1);
    key(-7);
    assertFalse(s.digMode);
  }

  @Test
  public void job8TouchPad() throws Exception {
    stand();
    int x = s.manCol, y = s.manRow;
    onHost(() -> {
      // Walls two high, two cells away, stop each walk after one step.
      lay(2, 2);
      lay(-2, 2);
    });
    touch("right", () -> s.manCol == x + 1);
    touch("left", () -> s.manCol == x - 1);
    touch("up", () -> s.manRow > y);
    stand();
    int x1 = s.manCol, y1 = s.manRow;
    touch("upRight", () -> s.manRow > y1 && s.manCol > x1);
    stand();
    int x2 = s.manCol, y2 = s.manRow;
    touch("leftUp", () -> s.manRow > y2 && s.manCol < x2);
    stand();
    // Resetting cursorMode first lets the touch show up as a change.
    onHost(() -> s.cursorMode = 0);
    touch("<", () -> s.cursorMode != 0);
    stand();
    onHost(() -> s.cursorMode = 0);
    touch(">", () -> s.cursorMode != 0);
    stand();
    int right = (s.manCol + 1) * s.gridH + s.manRow;
    onHost(() -> {
      s.cursorMode = 1;
      s.gr[right] = 23;
    });
    touch("+", () -> s.gr[right] == 1);
  }

  @Test
  public void job8TouchPadHidesAndShows() throws Exception {
    stand();
    int x = s.manCol;
    touch("^", () -> !s.pad.visible);
    Thread.sleep(300);
    // hidden, the pad leaves ^ and pause: right does nothing
    KeyButton right = button("right");
    host.pointerPressed(right.x, right.y);
    Thread.sleep(100);
    host.pointerReleased(right.x, right.y);
    // The touch at right's spot is not taken as right, so the last action stays ^.
    assertEquals("^", s.pad.lastAction);
    assertEquals(x, s.manCol);
    touch("^", () -> s.pad.visible);
    Thread.sleep(300);
    assertTrue(s.pad.visible);
  }

  @Test
  public void job8TouchPadLightsOnlyTheButtonTouched() throws Exception {
    KeyButton pause = button("pause");
    host.pointerPressed(pause.x, pause.y);
    // The pressed button is drawn in 0xf0f0f0; this samples 4 pixels inside its left edge.
    assertTrue(colours(frame(), pause.x - pause.w / 2 + 4, pause.y, 1, 1).contains(0xf0f0f0));
    assertEquals("pause", s.pad.lastAction);
    host.pointerReleased(pause.x, pause.y);
    // A point this test expects to hit no button: nothing may light up.
    int bx = s.screenWidth / 2 - 25, by = s.screenHeight - 70;
    host.pointerPressed(bx, by);
    Image img = frame();
    assertFalse(s.pad.pressed);
    assertFalse(colours(img, 0, s.screenHeight - 120, s.screenWidth, 120).contains(0xf0f0f0));
    host.pointerReleased(bx, by);
  }

  @Test
  public void job9Exit() throws Exception {
    First.instance.destroyApp(true);
    waitFor(() -> MIDletBridge.getCurrentMIDlet() != First.instance);
  }
}
