// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry serves:
// image flips and rotations through MIDP 2.0 drawRegion, and filled triangles.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
  public static final int FLIP_HORIZONTAL = 0x2000;
  public static final int FLIP_VERTICAL = 0x4000;

  private final Graphics g;

  DirectGraphics(Graphics g) {
    this.g = g;
  }

  // manipulation: one flip bit or-ed with a counter-clockwise rotation of 0, 90, 180 or 270 degrees.
  public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
    boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
    boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
    int rotation = manipulation & 0x1FF;
    if (flipH && flipV) {
      flipH = false;
      flipV = false;
      rotation += 180;
    }
    // a flip about the vertical axis, then the rotation; a vertical flip is a horizontal one turned 180
    if (flipV) {
      flipH = true;
      rotation += 180;
    }
    int transform;
    switch (rotation % 360) {
      case 90: transform = flipH ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270; break;
      case 180: transform = flipH ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180; break;
      case 270: transform = flipH ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90; break;
      default: transform = flipH ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
    }
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
  }

  // argbColor: the alpha byte is not drawn; the triangle takes the colour's red, green and blue.
  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
    int old = g.getColor();
    g.setColor(argbColor & 0xFFFFFF);
    g.fillTriangle(x1, y1, x2, y2, x3, y3);
    g.setColor(old);
  }
}
