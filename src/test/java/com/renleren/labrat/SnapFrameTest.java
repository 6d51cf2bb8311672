/*
 * Compiles one program that shows a frame and one that shows none, then runs snapframe on each and
 * checks the PNG files saved under snaps.
 */
package com.renleren.labrat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display: the README's test command runs under xvfb-run.
 */
public class SnapFrameTest
{
   @Test
   public void savesThePictureOfEachFrame() throws Exception
   {
      // Win's main returns before the frame shows, because it only queues the work. SnapFrame
      // waits for a showing frame in 100 ms steps, up to 50 of them.
      Builds.write(dir, "Win.java", "public class Win { public static void main(String[] args) {"
         + " java.awt.EventQueue.invokeLater(() -> { javax.swing.JFrame f = new javax.swing.JFrame();"
         + " f.setSize(200, 100); f.setVisible(true); }); } }");
      Builds.write(dir, "NoWin.java", "public class NoWin { public static void main(String[] args) {} }");
      Builds.project(dir, "snap", "<javac srcdir='${basedir}' destdir='${basedir}' includeantruntime='false'/>"
         + "<snapframe classname='Win' classpath='${basedir}' output='${basedir}/snaps'/>"
         + "<snapframe classname='NoWin' classpath='${basedir}' output='${basedir}/snaps'/>");
      String out = Builds.run(dir, "snap");
      assertTrue(out.contains("BUILD SUCCESSFUL"), out);
      // Pictures are named class-number.png and take the frame's own size, here 200 by 100.
      BufferedImage image = ImageIO.read(new File(dir, "snaps/Win-1.png"));
      assertEquals(200, image.getWidth());
      assertEquals(100, image.getHeight());
      // NoWin produces no picture, yet the build is still expected to succeed.
      assertFalse(new File(dir, "snaps/NoWin-1.png").exists());
   }

   @TempDir
   File dir;
}
