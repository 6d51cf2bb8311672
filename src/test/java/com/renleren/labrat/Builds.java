package com.renleren.labrat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Writes files into a base directory and runs AntRunner on it, returning what it printed.
 */
class Builds
{
   static
   {
      // Surefire sets the system property basedir, which Project.init would make the base directory.
      System.clearProperty("basedir");
   }

   static void write(File dir, String name, String text) throws IOException
   {
      Files.writeString(new File(dir, name).toPath(), text);
   }

   /**
    * Writes command.xml: the project's taskdefs and a default target that holds body.
    */
   static void project(File dir, String command, String body) throws IOException
   {
      // The default target is t, so the run needs no target name.
      write(dir, command + ".xml", "<project default='t'>"
         + "<taskdef name='check' classname='com.renleren.labrat.Check'/>"
         + "<taskdef name='compare' classname='com.renleren.labrat.CompareTask'/>"
         + "<taskdef name='callmethod' classname='com.renleren.labrat.CallMethodTask'/>"
         + "<taskdef name='snapframe' classname='com.renleren.labrat.SnapFrameTask'/>"
         + "<typedef name='asexpected' classname='com.renleren.labrat.AsExpectedCondition'/>"
         + "<target name='t'>" + body + "</target></project>");
   }

   /**
    * The caller passes the runner so it can read runner.getReport() after the run.
    */
   static String run(AntRunner runner, File dir, String command)
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      PrintStream out = new PrintStream(bytes, true);
      runner.setBaseDir(dir);
      runner.setOut(out);
      runner.setErr(out);
      // check is run when command.xml does not exist.
      runner.run(command, "check");
      return bytes.toString();
   }

   static String run(File dir, String command)
   {
      return run(new AntRunner(), dir, command);
   }
}
