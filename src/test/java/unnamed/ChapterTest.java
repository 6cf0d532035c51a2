/*
 * Checks the chapter screen and the credits through Play, starting from a new fleet with chapter 0
 * cleared. Each case steps a scene's state or phase field by FIRE or updates, checking each value
 * it reaches and the scene Play.settle() ends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class ChapterTest {
   @Before
   public void firstChapterDone() {
      Play.newFleet();
      GameCanvas.exitRequested = false;
      SaveData.chaptersCleared[0] = true;
   }

   @Test
   public void chapterStoryThenPickAChapterForTheShipyard() {
      ChapterScene chapters = (ChapterScene)Play.load(new ChapterScene());
      assertEquals("chapter 1", 1, Play.getInt(chapters, "chapterIndex"));
      // After 42 updates state 1 holds; FIRE pages through storyBox, and one FIRE past its last
      // page gives state 2.
      Play.update(42);
      assertEquals("story4", 1, Play.getInt(chapters, "state"));
      TextBox story = (TextBox)Play.get(chapters, "storyBox");
      for(int i = 0; i < 10 && !story.isLastPage(); ++i) {
         Play.press(Play.FIRE);
      }
      assertEquals(1, Play.getInt(chapters, "state"));
      Play.press(Play.FIRE);
      assertEquals("the cursor", 2, Play.getInt(chapters, "state"));
      // the first chapter is done: its icon cannot be picked
      Play.set(chapters, "cursorX", new Integer(88));
      Play.set(chapters, "cursorY", new Integer(70));
      Play.press(Play.FIRE);
      assertEquals(2, Play.getInt(chapters, "state"));
      KeyInput.keysHeld = Play.RIGHT | Play.DOWN;
      Play.update(17);
      KeyInput.clearKeyState();
      Particle pointer = (Particle)Play.get(chapters, "pointer");
      assertEquals(190 + 10, pointer.getIndex());
      Play.set(chapters, "cursorX", new Integer(54));
      Play.set(chapters, "cursorY", new Integer(172));
      Play.press(Play.FIRE);
      assertEquals("go?", 3, Play.getInt(chapters, "state"));
      // Confirming leads to the shipyard with chapter 1 current and no stage cleared.
      Play.press(Play.FIRE);
      assertTrue(Play.settle() instanceof ShipyardScreen);
      assertEquals(1, SaveData.currentChapter);
      assertEquals(0, SaveData.stagesCleared);
   }

   private CreditsScene creditsToTheLastPicture() {
      CreditsScene credits = (CreditsScene)Play.load(new CreditsScene());
      TextPager pager = (TextPager)Play.get(credits, "scroller");
      assertTrue("story8 has two pages", !pager.isLastPage());
      // Each of the two pages waits in phase 1 after 8 updates; FIRE and 7 more updates pass it,
      // the second reaching phase 4.
      for(int page = 0; page < 2; ++page) {
         Play.update(8);
         assertEquals("waiting on a page", 1, Play.getInt(credits, "phase"));
         Play.press(Play.FIRE);
         Play.update(7);
      }
      assertEquals("the last picture", 4, Play.getInt(credits, "phase"));
      return credits;
   }

   @Test
   public void creditsPageThenGoBackToTheTitle() {
      creditsToTheLastPicture();
      Play.press(Play.FIRE);
      assertTrue(Play.settle() instanceof MainMenuScreen2);
   }

   @Test
   public void creditsQuitWithTheRightSoftKey() {
      creditsToTheLastPicture();
      Play.press(Play.RIGHT_SOFT);
      assertTrue(GameCanvas.exitRequested);
      // These statics outlast the test, and @Before resets only exitRequested, so running is set
      // back too.
      GameCanvas.exitRequested = false;
      GameCanvas.running = true;
   }
}
