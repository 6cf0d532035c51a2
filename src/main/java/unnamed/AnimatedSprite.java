/*
 * Draws one frame at a time from a strip image whose frames are stacked top to bottom, placing
 * each frame by a fixed anchor point. The constructor loads the strip, can build a horizontally
 * mirrored copy, and derives the frame size. drawFrame then clips to one frame cell and shifts the
 * whole strip so that only the wanted frame shows through.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片序列类
 */
public final class AnimatedSprite {
  /**
   * 只有需要镜像时才创建镜像图片
   */
  private Image sheetImage, mirroredImage;
  private byte mirrorOffsetX, anchorX, anchorY;
  public short frameWidth, frameHeight;

  public AnimatedSprite(String path, int frameCount, int anchorX, int anchorY, boolean createMirror) {
    loadSheet(path, frameCount, anchorX, anchorY, createMirror);

    this.frameWidth = ((short) this.sheetImage.getWidth());
    // Frames share the strip's full width and split its height evenly, so a 120-pixel strip with 4
    // frames gives 30-pixel frames.
    this.frameHeight = ((short) (this.sheetImage.getHeight() / frameCount));
    //镜像后的锚点横向偏移
    this.mirrorOffsetX = ((byte) (this.frameWidth - this.anchorX));
  }

  /**
   * 载入图片并记录锚点
   *
   * @param resPath  图片路径
   * @param frames   帧数
   * @param ax       锚点X
   * @param ay       锚点Y
   * @param isMirror 是否创建镜像图片
   */
  private void loadSheet(String resPath, int frames, int ax, int ay, boolean isMirror) {
    this.sheetImage = GfxUtil.loadImage(resPath);

    if (isMirror) {
      // Transform 2 is Sprite.TRANS_MIRROR, which flips the whole strip left to right.
      this.mirroredImage = Image.createImage(this.sheetImage, 0, 0, this.sheetImage.getWidth(), this.sheetImage.getHeight(), 2);
    }

    this.anchorX = ((byte) ax);
    this.anchorY = ((byte) ay);
  }

  public final void release() {
    if (this.sheetImage != null) {
      this.sheetImage = null;
    }

    if (this.mirroredImage != null) {
      this.mirroredImage = null;
    }
  }

  //绘制指定帧，可选镜像
  public final void drawFrame(int frameIdx, Graphics g, int x, int y, boolean flip) {
    if (flip) {
      g.setClip(x - this.mirrorOffsetX, y - this.anchorY, this.frameWidth, this.frameHeight);

      g.drawImage(this.mirroredImage, x - this.mirrorOffsetX, y - this.anchorY - frameIdx * this.frameHeight, 20);
      return;
    }

    g.setClip(x - this.anchorX, y - this.anchorY, this.frameWidth, this.frameHeight);
    g.drawImage(this.sheetImage, x - this.anchorX, y - this.anchorY - frameIdx * this.frameHeight, 20);
  }

}
