/*
 * Checks the game's helper code directly, without any running scene: key masks, text wrapping and
 * formatting, a single-record store, and the animation file loader. It also covers digit drawing,
 * paging, token and property parsing, and a particle emitter. Resources come from the test class
 * path. Mask values are the same numbers Play names, e.g. 49184 for FIRE and 65536 for the right
 * soft key.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.garrevel.main.GameMIDlet;

@RunWith(EmulatorRunner.class)
public class RulesTest {
   @Test
   public void keyPressFiresOnceWhileHoldingRepeats() {
      KeyInput.clearKeyState();
      // Key 5 maps to mask 32.
      GameMIDlet.canvas.keyPressed(Canvas.KEY_NUM5);
      assertTrue(KeyInput.wasKeyPressed(32));
      // The second check is still true only because the held bit stays set.
      assertTrue("held", KeyInput.wasKeyPressed(32));
      // wasKeyPressed has used up the fresh press, so a consume finds nothing.
      assertFalse("no fresh press left", KeyInput.consumeKeyPress(32));
      GameMIDlet.canvas.keyPressed(Canvas.KEY_NUM5);
      assertTrue(KeyInput.consumeKeyPress(32));
      // Consuming clears both bits, so even the held check fails afterwards.
      assertFalse("consuming drops the held bit", KeyInput.wasKeyPressed(32));
      GameMIDlet.canvas.keyPressed(GameMIDlet.canvas.getKeyCode(Canvas.FIRE));
      assertTrue(KeyInput.wasKeyPressed(49184));
      GameMIDlet.canvas.keyReleased(GameMIDlet.canvas.getKeyCode(Canvas.FIRE));
      // The pressed bit is cleared by hand, so this check sees only the held bit that the release
      // removed.
      KeyInput.keysPressed = 0;
      assertFalse(KeyInput.wasKeyPressed(49184));
      GameMIDlet.canvas.keyPressed(GameMIDlet.canvas.getKeyCode(Canvas.LEFT));
      assertTrue(KeyInput.consumeKeyPress(4112));
      // Raw key code -7 maps to the right soft mask; an unmapped code such as 99 maps to 0.
      assertEquals(65536, KeyInput.keyToMask(-7));
      assertEquals(0, KeyInput.keyToMask(99));
      // Leaves no keys set for later tests.
      KeyInput.clearKeyState();
   }

   @Test
   public void wrapTextBreaksAtWordsAndNewlines() {
      String[] lines = GfxUtil.wrapText("one two\nthree", GameData.defaultFont, 240, " ");
      // A newline starts a new line and stays at its head, as in "\nthree".
      assertArrayEquals(new String[]{"one two", "\nthree"}, lines);
      String text = "alpha beta gamma delta";
      // The width fits "alpha beta g" but not "gamma", so the break falls before "gamma" and the
      // space stays on the first line. Joining the lines gives back the text unchanged.
      int width = GameData.defaultFont.stringWidth("alpha beta g");
      lines = GfxUtil.wrapText(text, GameData.defaultFont, width, " ");
      assertEquals("alpha beta ", lines[0]);
      assertTrue(lines[1].startsWith("gamma"));
      assertEquals(text, lines[0] + lines[1] + (lines.length > 2 ? lines[2] : ""));
   }

   @Test
   public void formatFillsEachMarkInTurn() {
      // Each # takes the next argument in turn as text, so the Integer 3 becomes "3".
      assertEquals("boat 2 of 3", GfxUtil.format("boat # of #", new Object[]{"2", new Integer(3)}));
      try {
         // Two marks with one argument run past the array and throw.
         GfxUtil.format("# #", new Object[]{"1"});
         fail();
      } catch (ArrayIndexOutOfBoundsException e) {
      }
   }

   @Test
   public void accessRecordReplacesTheOnlyRecord() {
      // With no record stored, a read and a null write both return null.
      assertNull(GfxUtil.accessRecord(true, null, "rules"));
      assertNull(GfxUtil.accessRecord(false, null, "rules"));
      GfxUtil.accessRecord(false, new byte[]{1, 2, 3}, "rules");
      // The second write replaces the first record rather than adding one, so only {4} is read
      // back.
      GfxUtil.accessRecord(false, new byte[]{4}, "rules");
      assertArrayEquals(new byte[]{4}, GfxUtil.accessRecord(true, null, "rules"));
   }

   @Test
   public void mapLoaderGivesEachFrameItsParts() throws Exception {
      Image[] images = new Image[4];
      for(int i = 0; i < images.length; ++i) {
         images[i] = Image.createImage("/cover/" + i + ".png");
      }
      InputStream in = new String().getClass().getResourceAsStream("/cover/CG_1.anu");
      ShipSpriteData data = MapLoader.loadMap(new DataInputStream(in), images);
      // frame f shows f + 1 parts of 4 values
      assertArrayEquals(new short[]{0, 3, 4, 11, 12, 23, 24, 39}, data.palette);
      assertArrayEquals(new short[]{0, 3}, data.tileIndices);
      assertEquals(16, data.spriteRects.length);
      assertEquals(4, data.objects.length);
      // Index 39 = 24 + 3 * 4 + 3 is the fourth value of frame 3's fourth part, the last slot of
      // the 24..39 range above.
      assertEquals(6, data.collisionBlocks[24 + 3 * 4 + 3]);
      // each frame's box: its first part is the whole 240x320 picture
      assertArrayEquals(new short[]{0, 0, 240, 320, 0, 0, 240, 320, 0, 0, 240, 320, 0, 0, 240, 320}, data.collidableSprites);

      // Only the first 20 bytes are kept, so the loader runs out of input and EOFException
      // propagates instead of a partial result.
      byte[] cut = new byte[20];
      new String().getClass().getResourceAsStream("/cover/CG_1.anu").read(cut);
      try {
         MapLoader.loadMap(new DataInputStream(new ByteArrayInputStream(cut)), images);
         fail();
      } catch (EOFException e) {
      }
   }

   @Test
   public void drawDigitsPlacesTheNumberByItsAnchor() {
      // A new Graphics draws black, so the 50x5 strip is solid black: ten digit cells of 5x5.
      Image strip = Image.createImage(50, 5);
      strip.getGraphics().fillRect(0, 0, 50, 5);
      int[] row = new int[60];
      int[] anchors = {Graphics.TOP | Graphics.HCENTER, Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.RIGHT};
      // First black column for each anchor, with the three digits of 123 15 px wide around x = 30:
      // LEFT starts at 30, RIGHT ends at 29 (15..29), and HCENTER starts at 22.
      int[] firsts = {22, 30, 15};
      for(int a = 0; a < anchors.length; ++a) {
         Image screen = Image.createImage(60, 5);
         GfxUtil.drawDigits(screen.getGraphics(), strip, 30, 0, 5, 5, 123, anchors[a], 0);
         screen.getRGB(row, 0, 60, 0, 2, 60, 1);
         for(int x = 0; x < 60; ++x) {
            // Row 2 must be black only inside [first, first + 15).
            assertEquals("anchor " + anchors[a] + " x " + x, x >= firsts[a] && x < firsts[a] + 15, (row[x] & 0xFFFFFF) == 0);
         }
      }
   }

   @Test
   public void textPagerPagesAndTypes() {
      // A 40 px high page holds two lines, as the assertions below show.
      TextPager pager = new TextPager(240, 40, GameData.defaultFont);
      pager.setText(new String[]{"a", "bb", "c", "", "d"});
      assertTrue(pager.isFirstPage());
      pager.typeNextChar();
      pager.typeNextChar();
      pager.typeNextChar();
      pager.typeNextChar();
      // Four typed characters cover "a" and "bb", which fills the first page.
      assertTrue("two lines typed fill the page", pager.finished);
      pager.nextPage();
      pager.finishPage();
      assertFalse(pager.isFirstPage());
      // With the empty line dropped, "c" and "d" fit on the second page, so it is the last.
      assertTrue("the empty line is dropped", pager.isLastPage());
      // nextPage on the last page stays there.
      pager.nextPage();
      assertTrue(pager.isLastPage());
      pager.prevPage();
      assertTrue(pager.isFirstPage());
   }

   @Test
   public void tokenReaderSkipsTheMarkAndWhitespace() throws Exception {
      ResourceTokenReader reader = new ResourceTokenReader("/tokens.txt");
      // The file gives the int 3 and then three tokens; a fourth read hits the end and throws
      // EOFException.
      assertEquals(3, reader.readInt());
      assertEquals("alpha", reader.readToken());
      assertEquals("beta", reader.readToken());
      assertEquals("gamma", reader.readToken());
      try {
         reader.readToken();
         fail();
      } catch (EOFException e) {
      }
   }

   @Test
   public void propertiesSkipCommentsAndKeepEqualsInValues() {
      PropertiesLoader table = new PropertiesLoader("/rules.rc");
      // For a repeated key the last line wins, and a value keeps any '=' after the first.
      assertEquals("last wins", table.lookup("key"));
      assertEquals("a=b", table.lookup("url"));
      assertEquals("no newline", table.lookup("end"));
      // A lookup that finds nothing returns the key itself, as the missing file shows. These two
      // asserts therefore only require that such lines add no other value.
      assertEquals("noequals", table.lookup("noequals"));
      assertEquals("# a comment line", table.lookup("# a comment line"));
      assertEquals("missing", new PropertiesLoader("/nothing.rc").lookup("missing"));
      // The translation comes from the game's own table.
      assertEquals("开始游戏", Localizer.translate("StartGame"));
   }

   @Test
   public void readLinesDropsTheLineEnds() {
      String[] lines = GfxUtil.readLines("/s/story8.txt");
      // story8 has 18 lines with their line ends removed; the blank second line becomes an empty
      // string.
      assertEquals(18, lines.length);
      assertEquals("制作人员", lines[0]);
      assertEquals("", lines[1]);
      assertEquals("我们下次再见！", lines[17]);
   }

   @Test
   public void emitterSpawnsMovesRecyclesAndStops() {
      // loopMode -1 makes each particle play its action once.
      Particle spark = new Particle("/a/305", GfxUtil.loadImage("/a/305.png"));
      spark.loopMode = -1;
      ParticleEmitter emitter = new ParticleEmitter(new MainMenuScreen(), 2, spark, 0);
      Particle[] particles = (Particle[])Play.get(emitter, "particles");
      emitter.setSpawnPosition(50, 60);
      emitter.setSpawnVelocity(1, -2);
      emitter.update();
      // Nothing spawns before start().
      assertFalse("not started", particles[0].active);
      emitter.start();
      emitter.update();
      assertTrue(particles[0].active);
      assertFalse("the next waits its delay", particles[1].active);
      emitter.update();
      emitter.update();
      // After spawning at (50, 60), the particle has moved once by the velocity: 50 + 1 and 60 -
      // 2. Here getIndex and getLength report those two values.
      assertEquals(51, particles[0].getIndex());
      assertEquals(58, particles[0].getLength());
      // the action plays once in 8 updates, then the particle is recycled
      for(int i = 0; i < 5; ++i) {
         emitter.update();
      }
      assertTrue(particles[0].active);
      emitter.update();
      assertFalse(particles[0].active);
      // Recycling resets the particle, so it is not left finished.
      assertFalse(particles[0].isFinished());
      // Bounded wait for the respawn delay; the particle reappears at the spawn x of 50.
      for(int i = 0; i < 20 && !particles[0].active; ++i) {
         emitter.update();
      }
      assertTrue("respawned", particles[0].active);
      assertEquals(50, particles[0].getIndex());
      emitter.stop();
      // After stop one update deactivates both particles.
      emitter.update();
      assertFalse(particles[0].active);
      assertFalse(particles[1].active);
   }
}
