/*
 * Drives the story screen frame by frame through the Play harness, checking that its text scrolls
 * up, moves faster while fire is held, and passes to the main menu with the new-game flag set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StoryTest {
   @Test
   public void storyScrollsFasterWithFireAndEndsInTheTutorial() {
      Play.newFleet();
      StoryScreen story = (StoryScreen)Play.load(new StoryScreen());
      String[] lines = (String[])Play.get(story, "lines");
      assertTrue(lines.length > 1);
      Play.update(1);
      assertEquals(316, Play.getInt(story, "scrollY"));
      KeyInput.keysHeld = Play.FIRE;
      Play.update(2);
      KeyInput.clearKeyState();
      assertEquals("6 a step while fire is held", 306, Play.getInt(story, "scrollY"));
      for(int i = 0; i < 200 && Play.scene() == story; ++i) {
         Play.update(1);
      }
      // With each line taken as 20 pixels, this holds only once the last line has passed above the
      // top edge.
      assertTrue(Play.getInt(story, "scrollY") + lines.length * 20 < 0);
      assertTrue(GameData.newGame);
      assertTrue(Play.settle() instanceof MainMenuScreen);
      // Reset so later tests do not start with a new game pending.
      GameData.newGame = false;
   }
}
