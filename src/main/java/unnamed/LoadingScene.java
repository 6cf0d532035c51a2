/*
 * Shows an animated loading line while a worker thread runs the next scene's enter, then switches
 * to that scene. Before starting the worker, the constructor stops audio, clears keys and requests
 * garbage collection. update runs on the game thread and polls loading, which the worker clears
 * after enter returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScene extends Scene implements Runnable {
   private Scene next;
   public boolean loading;
   public int dotPhase = 0;
   public Thread worker = null;

   public LoadingScene(Scene next) {
      super();
      if(GameCanvas.audio != null) {
         if(GameCanvas.audio.enabled) {
            GameCanvas.audio.closeAll();
         }
      }

      KeyInput.clearKeyState();
      System.gc();
      this.next = next;
      this.loading = true;
      this.dotPhase = 0;
      this.startWorker();
   }

   private void startWorker() {
      this.worker = new Thread(this);
      this.worker.start();
   }

   public final void run() {
      this.worker = null;
      this.next.enter();
      this.loading = false;
   }

   public final void paint(Graphics graphics) {
      GfxUtil.fillBackground(graphics, 0);
      graphics.setColor(16777215);
      // dotPhase cycles 0..3, so the label gains zero to three dots before starting over; anchor
      // 36 (BOTTOM|LEFT) pins it to the bottom-left corner.
      switch(this.dotPhase % 4) {
      case 0:
         graphics.drawString(Localizer.translate("Load"), 0, 320, 36);
         break;
      case 1:
         graphics.drawString(Localizer.translate("Load") + "．", 0, 320, 36);
         break;
      case 2:
         graphics.drawString(Localizer.translate("Load") + "．．", 0, 320, 36);
         break;
      case 3:
         graphics.drawString(Localizer.translate("Load") + "．．．", 0, 320, 36);
      }

   }

   public final void update() {
      ++this.dotPhase;
      this.dotPhase %= 4;
      // The switch happens here on the game thread, at the first update after the worker has
      // finished.
      if(!this.loading) {
         GameCanvas.setScene(this.next);
         this.worker = null;
      }

   }

   public final void enter() {
   }
}
