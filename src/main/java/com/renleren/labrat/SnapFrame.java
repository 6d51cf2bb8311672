package com.renleren.labrat;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * This program runs the main method of a class, then saves a picture of each showing frame
 * as a PNG file and ends the VM. SnapFrameTask runs it in a forked VM; it must compile to a
 * single class file.
 */
public class SnapFrame
{
   /**
    * Expects args as: the class to run and the output directory.
    */
   public static void main(String[] args)
   {
      int status = 1;
      try
      {
         Class<?> cl = Class.forName(args[0]);
         // The cast passes the empty array as the one String[] argument rather than spreading it
         // as varargs.
         cl.getMethod("main", String[].class).invoke(null, (Object) new String[0]);

         // The event queue is flushed until a frame shows, for a bounded time.
         List<BufferedImage> images = new ArrayList<BufferedImage>();
         // At most 50 rounds of 100 ms, about 5 seconds, then the run gives up with no images.
         for (int i = 0; i < 50 && images.isEmpty(); i++)
         {
            Thread.sleep(100);
            // invokeAndWait runs after events the program already queued, such as an invokeLater
            // that shows its frame.
            EventQueue.invokeAndWait(() -> paintFrames(images));
         }

         File dir = new File(args[1]);
         dir.mkdirs();
         for (int n = 1; n <= images.size(); n++)
            ImageIO.write(images.get(n - 1), "png", new File(dir, args[0] + "-" + n + ".png"));
         // With no frame showing, status stays 1 and the VM exits with failure.
         if (!images.isEmpty()) status = 0;
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      // The program's frames would otherwise keep this VM, and the build, waiting.
      System.exit(status);
   }

   /**
    * Paints each showing frame into an image of the frame's size; runs on the event thread.
    */
   private static void paintFrames(List<BufferedImage> images)
   {
      for (Frame frame : Frame.getFrames())
      {
         if (frame.isShowing())
         {
            // A frame of zero width or height makes this constructor throw, and the run ends with
            // status 1.
            BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = image.createGraphics();
            frame.paint(g);
            g.dispose();
            images.add(image);
         }
      }
   }
}
